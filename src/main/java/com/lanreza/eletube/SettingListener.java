/*
 * Receives each key and value given to AppConfig.putSetting, before storage.
 */
package com.lanreza.eletube;

/**
 * 設定監聽器
 *
 */
public interface SettingListener {
    void onSettingChanged(String key, String value);
}
