/*
 * setViewPager builds one TextView per adapter page and subscribes pageListener to the pager. A
 * page change comes back through pageListener into updateTabs, whether it came from a swipe or a
 * tab tap calling setCurrentItem. updateTabs restyles every tab, scrolls the selected one to the
 * middle and triggers a redraw. onDraw then paints a divider at the right edge of each tab except
 * the last. The adapter cast throws ClassCastException if the adapter is not an IconTabProvider.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, one per page, each with the icon and title its adapter gives
 * (the adapter must be an IconTabProvider). Tapping a tab selects its page; the selected tab gets
 * the selected title style and is scrolled into view. Dividers are drawn between the tabs.
 */
public class PagerSlidingTabStripIcon extends HorizontalScrollView {

    public interface IconTabProvider {
        public int getPageTitleResId(int position);

        public int getPageIconResId(int position);

        public int getCount();

        public int getTitleStyle(int position);

        public int getTabBackgroundResId(int position);

        public int getDividerColor();

        public int getSelectedTitleStyle(int position);
    }

    /**
     * The scroll view's only child; it holds the tabs.
     */
    private final LinearLayout tabsContainer;
    private final Paint dividerPaint = new Paint();
    private ViewPager pager;
    private IconTabProvider provider;

    /**
     * Kept in a field so that the same instance can be removed from an old pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTabs(position);
        }
    };

    public PagerSlidingTabStripIcon(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the view's width when the tabs fit.
        setFillViewport(true);
        // onDraw, which paints the dividers, runs only while willNotDraw is false.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        // A stroke as wide as the display density is one dp thick.
        dividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Rebuilds the tabs from the pager's adapter; may be called again after the adapter changes.
     */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Unsubscribes from the old pager, so only the current pager can change the selection.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        this.provider = (IconTabProvider) pager.getAdapter();
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        for (int i = 0; i < provider.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(provider.getPageTitleResId(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, provider.getPageIconResId(i), 0, 0);
            tab.setBackgroundResource(provider.getTabBackgroundResId(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the pager field when clicked, so after a rebind the tap goes to the
                    // new pager.
                    PagerSlidingTabStripIcon.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        dividerPaint.setColor(provider.getDividerColor());
        // Styles the tab that is current at bind time, since no page change has arrived yet.
        updateTabs(pager.getCurrentItem());
    }

    @SuppressWarnings("deprecation")
    private void updateTabs(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextAppearance(getContext(), i == selected ? provider.getSelectedTitleStyle(i) : provider.getTitleStyle(i));
            tab.setSelected(i == selected);
        }
        // getChildAt returns null for an index outside the children, so nothing scrolls then, for
        // example with an empty adapter.
        View selectedTab = tabsContainer.getChildAt(selected);
        if (selectedTab != null) {
            // Centres the tab. With the strip 400 wide and a tab at left 500 and 100 wide, the
            // target is 500 - 150 = 350, which puts the tab at 150–250 on screen.
            smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
        }
        // Redraws the dividers.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // n tabs get n - 1 dividers. Each runs from a quarter to three quarters of the height, so
        // a height of 48 gives 12 to 36.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, dividerPaint);
        }
    }
}
