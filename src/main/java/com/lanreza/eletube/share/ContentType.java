/*
 * Names of shareable content kinds, matched or passed around as their toString strings.
 */
package com.lanreza.eletube.share;

public enum ContentType {
    app, movie, trailer, video, file
}
