package com.lanreza.eletube.download.service;

public interface StatusListener {
    void onStatusChanged(int code);
}
