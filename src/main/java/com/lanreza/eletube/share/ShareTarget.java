/*
 * Destinations a share can go to, passed to ShareHelper.shareTo by the click listeners.
 */
package com.lanreza.eletube.share;

public enum ShareTarget {
    system, Facebook, WhatsApp, Twitter, SMS,
    CopyURL, Shareit, Zapya, BlueTooth, Xender
}
