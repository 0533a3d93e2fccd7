/*
 * Holds the attribute resource ids in a fixed order; each attribute's position in this array is
 * its index within any result read with it.
 */
package com.lanreza.eletube;

/**
 * 屬性 ID 清單
 *
 */
public final class AttrIds {
	public static final int[] attrIds = {R.attr.indicatorColor,
            R.attr.underlineColor,
            R.attr.dividerColor,
            R.attr.indicatorHeight,
            R.attr.underlineHeight,
            R.attr.tabPadding,
            R.attr.tabPaddingLeftRight,
            R.attr.scrollOffset,
            R.attr.tabBackground,
            R.attr.shouldExpand,
            R.attr.textAllCaps};
}
