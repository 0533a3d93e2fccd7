/*
 * Groups one page of results: a total, a raw list of entries and the token for the next page, all
 * set and read through plain accessors that do no checks.
 */
package com.lanreza.eletube.model;

import java.util.List;

public class YVideos {
    private int total;
    private List listYVideo;
    private String next_token;

    public void  setNext_token(String next_token){
        this.next_token = next_token;
    }

    public String getNext_token(){
        return next_token;
    }

    public void setTotal(int total){
        this.total = total;
    }

    public int getTotal(){
        return total;
    }

    public void setListYVideo(List listYVideo){
        this.listYVideo = listYVideo;
    }

    public List getListYVideo(){
        return listYVideo;
    }
}
