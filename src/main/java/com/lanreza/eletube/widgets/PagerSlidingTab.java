/*
 * A horizontally scrolling tab strip bound to a ViewPager whose adapter must also implement
 * TabProvider. setViewPager registers an internal PageChangeListener on the pager, builds one tab
 * view per page in tabsContainer, and marks the start tab as selected. onDraw paints an indicator
 * under the tab at currentPosition and slides it toward the next tab while positionOffset is above
 * 0. These two fields are package-private, and this class sets currentPosition only when restoring
 * state. scrollToChild keeps the active tab in view, tab clicks go to TabClickListener, and
 * currentPosition is saved and restored through SavedState.
 */
package com.lanreza.eletube.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreza.eletube.AttrIds;
import com.lanreza.eletube.R;

import java.util.Locale;

public class PagerSlidingTab extends HorizontalScrollView
{
    /**
     * The order fixes the TypedArray indices read in the constructor: 0 is textSize and 1 is
     * textColor.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    /**
     * The page count taken from the adapter in addTabs; while it is zero, onDraw and scrollToChild
     * do nothing.
     */
    int tabCount;
    ViewPager viewPager;
    private final PageChangeListener pageListener = new PageChangeListener(this);
    public ViewPager.OnPageChangeListener delegatePageListener;
    LinearLayout tabsContainer;
    int currentPosition = 0;
    /**
     * The blend weight onDraw uses between the current and next tab; only values above 0 move the
     * indicator off the current tab.
     */
    float positionOffset = 0.0F;
    private Paint rectPaint;
    private Paint dividerPaint;
    private int indicatorColor = -407747;
    private int underlineColor = 436207616;
    private int dividerColor = 436207616;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * This and the sizes below are given in dp (sp for tabTextSize) and turned into pixels in the
     * constructor.
     */
    int scrollOffset = 52;
    private int indicatorHeight = 3;
    private int underlineHeight = 2;
    private int dividerWidth = 1;
    private int tabPadding = 0;
    private int tabPaddingLeftRight = 12;
    private int tabTextSize = 10;
    private int tabTextColor = -6051927;
    /**
     * The last X passed to scrollTo by scrollToChild, kept so the same target is not scrolled to
     * twice.
     */
    int lastScrollX = 0;
    private int indicatorInset = 0;
    /**
     * Tabs take their content width, or, when shouldExpand is set, an equal share of the strip
     * through width 0 and weight 1.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    public OnTabSelectedListener tabListener;
    private Locale locale;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches tabsContainer to at least the strip's width.
        // setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, where the
        // indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);

        this.tabsContainer = new LinearLayout(context);
        this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(this.tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dp and sp defaults become pixels before the styled attributes are read, so XML
        // values, read as pixels, replace them on equal terms. For example, scrollOffset 52 dp
        // becomes 104 px at density 2.
        this.scrollOffset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scrollOffset, dm));
        this.indicatorHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorHeight, dm));
        this.underlineHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.underlineHeight, dm));
        this.tabPadding = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabPadding, dm));
        this.tabPaddingLeftRight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabPaddingLeftRight, dm));
        this.dividerWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.dividerWidth, dm));
        this.tabTextSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.tabTextSize, dm));
        this.indicatorInset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorInset, dm));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        this.tabTextSize = a.getDimensionPixelSize(0, this.tabTextSize);
        this.tabTextColor = a.getColor(1, this.tabTextColor);
        a.recycle();

        // AttrIds.attrIds is read by index, so the indices here must match that array's order.
        // Indices 0 to 7, 9 and 10 are read; 8 is not.
        a = context.obtainStyledAttributes(attrs, AttrIds.attrIds);
        this.indicatorColor = a.getColor(0, this.indicatorColor);
        this.underlineColor = a.getColor(1, this.underlineColor);
        this.dividerColor = a.getColor(2, this.dividerColor);
        this.indicatorHeight = a.getDimensionPixelSize(3, this.indicatorHeight);
        this.underlineHeight = a.getDimensionPixelSize(4, this.underlineHeight);
        this.tabPadding = a.getDimensionPixelSize(5, this.tabPadding);
        this.tabPaddingLeftRight = a.getDimensionPixelSize(6, this.tabPaddingLeftRight);
        this.shouldExpand = a.getBoolean(9, this.shouldExpand);
        this.scrollOffset = a.getDimensionPixelSize(7, this.scrollOffset);
        this.textAllCaps = a.getBoolean(10, this.textAllCaps);
        a.recycle();

        this.rectPaint = new Paint();
        this.rectPaint.setAntiAlias(true);
        this.rectPaint.setStyle(Paint.Style.FILL);

        this.dividerPaint = new Paint();
        this.dividerPaint.setAntiAlias(true);
        // The stroke width uses dividerWidth after its conversion to pixels above.
        this.dividerPaint.setStrokeWidth(this.dividerWidth);

        this.defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);

        // The field has no initializer and is still null here, so it is always taken from the
        // current configuration.
        if (this.locale == null)
            this.locale = getResources().getConfiguration().locale;
    }

    /**
     * Rebuilds every tab from viewPager.getAdapter(); existing tab views are removed first so repeated
     * calls do not duplicate them.
     */
    private void addTabs() {
        // Clearing first lets setViewPager be called again without leaving old tabs behind.
        this.tabsContainer.removeAllViews();

        this.tabCount = this.viewPager.getAdapter().getCount();

        for (int pos = 0; pos < this.tabCount; ++pos) {
            // viewPager.getAdapter() must be a TabProvider, or the cast throws ClassCastException.
            TabProvider tabProvider = (TabProvider) this.viewPager.getAdapter();

            TabDisplayMode tabMode = tabProvider.getDisplayMode();
            if (tabMode.equals(TabDisplayMode.ICON)) {
                ImageButton btnIcon = new ImageButton(getContext());
                btnIcon.setImageResource(-1);
                addTab(pos, btnIcon);
            } else if (tabMode.equals(TabDisplayMode.TEXT)) {
                String title = tabProvider.getTabTitle(pos);
                // The root of tab_text_lay must be a TextView for this cast.
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_text_lay, null);
                textView.setText(title);
                addTab(pos, textView);
            } else if (tabMode.equals(TabDisplayMode.ICON_TEXT)) {
                tabProvider.getTabTitle(pos);
            }
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutListener(this));
    }

    /**
     * Wires one tab. Clicks go to a TabClickListener that holds its position, and the view is
     * inserted at that index with tabPaddingLeftRight on both sides and no vertical padding.
     */
    private void addTab(int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new TabClickListener(this, position));
        tabView.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
        // All tabs of one kind share the same LayoutParams object.
        this.tabsContainer.addView(tabView, position, this.shouldExpand ? this.expandedTabLayoutParams : this.defaultTabLayoutParams);
    }

    // Scrolls so the given tab, shifted by offset, is in view, keeping scrollOffset of room before it.
    static void scrollToChild(PagerSlidingTab tab, int position, int offset) {
        // With no tabs there is no child to measure, so nothing scrolls.
        if (tab.tabCount != 0) {
            int newScrollX = tab.tabsContainer.getChildAt(position).getLeft() + offset;
            // For example, tab 2 at left 300 px with offset 0 and scrollOffset 104 gives scrollX
            // 196. Tab 0 with offset 0 gives 0, so the strip rests at its start.
            if (position > 0 || offset > 0) {
                newScrollX -= tab.scrollOffset;
            }
            if (newScrollX != tab.lastScrollX) {
                tab.lastScrollX = newScrollX;
                tab.scrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * Selects only the tab at position and clears every other tab; a position outside 0 to
     * childCount-1 clears them all. It returns without change when no pager or adapter is bound.
     */
    public final void updateTabSelection(int position) {

        if ((this.viewPager == null) || (this.viewPager.getAdapter() == null))
            return;

        TabDisplayMode tabMode = ((TabProvider) this.viewPager.getAdapter()).getDisplayMode();

        // This counts actual child views rather than tabCount.
        int tabCount = this.tabsContainer.getChildCount();
        for (int i = 0; i < tabCount; ++i) {
            // In ICON_TEXT mode each tab is cast to a ViewGroup, and its direct children are
            // selected instead of the tab itself.
            if (tabMode.equals(TabDisplayMode.ICON_TEXT)) {
                ViewGroup rootView = (ViewGroup) this.tabsContainer.getChildAt(i);
                for (int j = 0; j < rootView.getChildCount(); ++j) {
                    rootView.getChildAt(j).setSelected(i == position);
                }
            } else {
                this.tabsContainer.getChildAt(i).setSelected(i == position);
            }
        }
    }


    /**
     * Binds the strip to pager; the field is set before the check, and a null pager.getAdapter() throws
     * IllegalStateException.
     */
    public final void setViewPager(ViewPager pager, int startPosition) {
        this.viewPager = pager;

        if (pager.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance");

        // The internal listener is registered before the tabs are built.
        pager.addOnPageChangeListener(this.pageListener);

        addTabs();
        // Selection runs after addTabs so the new tab views exist. currentPosition is not changed
        // here, so the indicator keeps its current value.
        updateTabSelection(startPosition);
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public final void setTabListener(OnTabSelectedListener listener) {
        this.tabListener = listener;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped in the layout editor and before any tabs exist.
        if ((isInEditMode()) || (this.tabCount == 0))
            return;

        int height = getHeight();

        this.rectPaint.setColor(this.indicatorColor);
        View currentTab = this.tabsContainer.getChildAt(this.currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // While swiping, the indicator slides between the current and the next tab.
        if ((this.positionOffset > 0.0F) && (this.currentPosition < this.tabCount - 1)) {
            // The last tab has no next tab, so there the indicator stays under it whatever the
            // offset.
            View nextTab = this.tabsContainer.getChildAt(this.currentPosition + 1);
            float nextTabLeft = nextTab.getLeft();
            float nextTabRight = nextTab.getRight();

            // This is a linear blend. For example, positionOffset 0.25 with the current left at 0
            // and the next left at 200 gives 0.25*200 + 0.75*0 = 50.
            lineLeft = this.positionOffset * nextTabLeft + (1.0F - this.positionOffset) * lineLeft;
            lineRight = this.positionOffset * nextTabRight + (1.0F - this.positionOffset) * lineRight;
        }

        // Tab edges are in content coordinates, which match this canvas because the view's own
        // scroll is applied to it. The bar spans indicatorHeight at the bottom of the strip and is
        // narrowed by indicatorInset on each side.
        canvas.drawRect(lineLeft + this.indicatorInset, height - this.indicatorHeight, lineRight - this.indicatorInset, height, this.rectPaint);
    }

    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        PagerSlidingTab.SavedState savedState = (PagerSlidingTab.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the indicator position is restored; scroll position and lastScrollX are not saved.
        this.currentPosition = savedState.scrollPosition;
        requestLayout();
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PagerSlidingTab.SavedState savedState = new PagerSlidingTab.SavedState(superState);
        savedState.scrollPosition = this.currentPosition;
        return savedState;
    }

    /**
     * Parcels the superclass state plus currentPosition as one int. writeToParcel and the Parcel
     * constructor must write and read in the same order.
     */
    static class SavedState extends View.BaseSavedState {
        int scrollPosition;
        /**
         * The framework uses CREATOR, built by SavedStateCreator, to rebuild this state from a
         * Parcel.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        SavedState(Parcel in) {
            super(in);
            // The int is read after the superclass fields, in the same order writeToParcel writes
            // them.
            this.scrollPosition = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.scrollPosition);
        }
    }
}
