/*
 * Measures and places children by one wrapping rule, which onMeasure and onLayout each apply
 * separately and must keep in step. onMeasure measures each visible child, adds its margins and
 * totals the rows to get its own size. onLayout walks the children again with those measured sizes
 * and places each one row by row. Both skip GONE children. Both wrap only when the row already
 * holds something, so a child wider than the room gets a row of its own. The casts to
 * MarginLayoutParams rely on the layout-param overrides at the end.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit the
 * width. Each row is as tall as its tallest child. Child margins are honoured.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means nothing ever wraps. For EXACTLY 300 with 10 padding on each
        // side, maxWidth is 280.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // widthUsed is 0, so each child is measured against the whole width, not against the
            // room left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With maxWidth 280 and three children each 100 wide with margins, the third gives 200
            // + 100 = 300 > 280 and starts row two. The lineWidth > 0 check keeps the first child
            // of a row from wrapping.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here along with the
        // padding.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the result within the spec: EXACTLY uses the spec size, and AT_MOST
        // caps the result at it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in this view's own coordinates, derived from r - l.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft(), top = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // The same test as in onMeasure, with left reset to the left padding at each new row.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // The child is placed inside its margin box: the margins are offsets and are not part
            // of its drawn size.
            child.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    /**
     * When a child is added with params that fail this check, ViewGroup replaces them through
     * generateLayoutParams(ViewGroup.LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the layout_margin attributes from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies only width and height, so the margins start at 0.
        return new MarginLayoutParams(p);
    }
}
