/*
 * Its constant names are the showType strings matched through toString().
 */
package com.lanreza.eletube.pushmsg;

public enum PushStyle {
    text,
    singlepic,
    fullpic
}
