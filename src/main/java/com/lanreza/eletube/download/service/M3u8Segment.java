/*
 * One playlist entry with its URL, local file path and a cached on-disk flag.
 */
package com.lanreza.eletube.download.service;

final class M3u8Segment {
    String extInfo;
    String url;
    String localPath;
    boolean downloaded = false;

    @Override
    public final String toString(){
        return  String.format("[%s][%s][%s]",extInfo,url,localPath);
    }
}
