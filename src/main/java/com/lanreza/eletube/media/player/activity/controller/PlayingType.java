/*
 * Lists six playing types. As an enum it can be put in an Intent or Bundle as a Serializable.
 */
package com.lanreza.eletube.media.player.activity.controller;

import java.io.Serializable;

public enum PlayingType implements Serializable {
    PlayingType_Local,
    PlayingType_Onlive,
    PlayingType_onliveTv,
    PlayingType_PerPlay,
    PlayingType_Sdcard,
    PlayingType_External
}
