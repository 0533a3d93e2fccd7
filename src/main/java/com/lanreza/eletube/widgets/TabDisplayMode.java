/*
 * Ways a tab can be shown: icon only, text only, or icon with text.
 */
package com.lanreza.eletube.widgets;

public enum TabDisplayMode {
    ICON,
    TEXT,
    ICON_TEXT
}
