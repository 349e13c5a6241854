/*
 * Adds a 1dp light grey divider after each item of a RecyclerView laid out linearly.
 * getItemOffsets reserves the divider's space below every child in a vertical list, or to the
 * right of it in a horizontal one. onDraw then paints a rectangle into exactly that space, so both
 * must agree on orientation and dividerSize.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * Divider thickness in pixels; the constructor replaces it with 1dp converted for the screen.
     */
    private int dividerSize = 1 ;
    private Paint dividerPaint;

    /**
     * Accepts only LinearLayoutManager.VERTICAL or HORIZONTAL and throws IllegalArgumentException
     * for anything else. The int cast truncates the dp conversion: at density 2.75, 1dp becomes
     * 2.75 and then 2 pixels.
     */
    public DividerItemDecoration(Context context , int orientation){
        this.orientation = orientation;
        if(orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL){
            throw new IllegalArgumentException("请传入正确的参数");
        }else {
            dividerSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,1 , context.getResources().getDisplayMetrics());
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(0xFFE6E6E6);
            dividerPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if(orientation == LinearLayoutManager.VERTICAL){
            outRect.set(0 ,0 , 0 ,dividerSize);
        }else {
            outRect.set(0 ,0 ,dividerSize ,0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalSeparators(c, parent);
        } else {
            drawVerticalSeparators(c, parent);
        }
    }

    /**
     * Each bar spans the parent's width minus its horizontal padding and starts just below the
     * child's bottom margin. The last visible child gets a bar too.
     */
    private void drawHorizontalSeparators(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top , right, top + dividerSize, dividerPaint);

        }
    }

    /**
     * Mirrors drawHorizontalSeparators: each bar starts just right of the child's right margin and
     * spans the parent's height minus its vertical padding.
     */
    private void drawVerticalSeparators(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            c.drawRect(left, top, left + dividerSize, bottom, dividerPaint);

        }
    }
}
