/*
 * Supplies a tab's display mode and the title for the tab at a given position.
 */
package com.lanreza.eletube.widgets;

public interface TabProvider {
    TabDisplayMode getDisplayMode();
    String getTabTitle(int position);
}
