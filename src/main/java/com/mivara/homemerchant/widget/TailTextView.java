/*
 * Wraps its text itself, one character at a time, into lines no wider than the view width minus
 * horizontal padding, and draws each line from the left edge, one text-size step below the
 * previous one. getLineArray fills lines, lineWidths and contentHeight. It runs once at
 * construction, before the view has a size, and again in onSizeChanged after that state is
 * cleared; onDraw paints only what was stored. A drawable from the TailTextView styleable is
 * scaled to the line height and its size kept in drawableWidth and drawableHeight.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivara.homemerchant.R;

import java.util.ArrayList;

public class TailTextView extends TextView {

    private final String namespace = "http://schemas.android.com/apk/res/com.mivara.homemerchant";
    private int textColorAttr;
    private float textSizeAttr;
    private float paddingLeftAttr;
    private float paddingRightAttr;
    private float marginLeftAttr;
    private float marginRightAttr;
    private Drawable drawable;
    private String textAttribute;

    private ArrayList<StringBuffer> lines = new ArrayList<>();
    private ArrayList<Float> lineWidths = new ArrayList<>();
    private int contentHeight = 0;
    private int contentWidth = 0;
    private float textSizePx = 0;

    private int drawableHeight, drawableWidth;

    public TailTextView(Context context) {
        this(context, null);
    }

    public TailTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TailTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * 这里为了对应文字大小设置了drawable大小的值直接与行高进行比较
     * 需有可优化空间
     *
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            textAttribute = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            textSizeAttr = attrs.getAttributeIntValue(namespace, "textSize", 25);
            textColorAttr = attrs.getAttributeIntValue(namespace, "textColor", Color.BLACK);
            paddingLeftAttr = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
            paddingRightAttr = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
            marginLeftAttr = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
            marginRightAttr = attrs.getAttributeIntValue(namespace, "marginRight", 0);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TailTextView);
        // Index 0 is the first attribute of the styleable; -1 means it is absent, which leaves
        // drawable null.
        int id = a.getResourceId(0, -1);
        drawable = id != -1 ? context.getResources().getDrawable(id) : null;
        a.recycle();
        drawableHeight = 0;
        drawableWidth = 0;
        if (drawable != null) {
            // room is line height divided by drawable height. With a line of 40 and a drawable 80
            // high, room is 0.5, giving a height of 40 and half the width. When room is above 1
            // the intrinsic size is kept, so the drawable is never enlarged.
            float room = (getLineHeight() * 1.0f) / (drawable.getIntrinsicHeight() * 1.0f);
            if (room > 1) {
                drawableHeight = drawable.getIntrinsicHeight();
                drawableWidth = drawable.getIntrinsicWidth();
            } else {
                drawableHeight = (int) (drawable.getIntrinsicHeight() * room);
                drawableWidth = (int) (drawable.getIntrinsicWidth() * room);
            }
        }
        // The view has no width yet, so the lines built here are cleared and rebuilt by
        // onSizeChanged.
        getLineArray();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clearing is required because getLineArray appends to both lists and adds to
        // contentHeight instead of assigning it.
        lines.clear();
        lineWidths.clear();
        contentHeight = 0;
        getLineArray();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 决定这个View的大小
        int desiredHeight = measureHeight(heightMeasureSpec);
        int desiredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);

    }

    // AT_MOST uses the spec size, every other mode the computed content height
    private int measureHeight(int measureSpecHeight) {
        int result = contentHeight;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    // AT_MOST and EXACTLY use the spec size, UNSPECIFIED the computed content width
    private int measureWidth(int measureSpecWidth) {
        // contentWidth is the view's current width, so under UNSPECIFIED this reports the width
        // from the last layout, which is 0 before the first one.
        int result = contentWidth;
        int specMode = MeasureSpec.getMode(measureSpecWidth);
        int specSize = MeasureSpec.getSize(measureSpecWidth);

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    // 算出每行的文字以及行宽
    private void getLineArray() {
        char[] chars = getText().toString().toCharArray(); // 文本信息的char数组
        float paddingLeft = getPaddingLeft();
        float paddingRight = getPaddingRight();
        float maxWidth = 0;

        maxWidth = getRight() - getLeft() - paddingLeft - paddingRight; // 每行可显示的最大宽度

        // Unlike maxWidth, this keeps the padding in.
        contentWidth = getRight() - getLeft(); // contentWidth使用TextView总宽度

        float widthCount = 0;
        int lineCount = 0;

        StringBuffer lineBuffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            float charWidth = getPaint().measureText(chars, i, 1);
            // Breaks before any character that does not fit the remaining width. With maxWidth
            // 100, 95 already used and a 10-wide character, that character starts a new line.
            // Words are not kept together.
            if ((maxWidth - widthCount) < charWidth) {
                // Inserting at lineCount keeps each width at the same index as its line in lines.
                lineWidths.add(lineCount, widthCount);
                lines.add(lineBuffer);
                lineCount++;
                lineBuffer = new StringBuffer();
                widthCount = 0;
            }


            lineBuffer.append(chars[i]);
            widthCount += charWidth;
        }
        // Adds the last, unfinished line; empty text adds no lines.
        if (lineBuffer.length() > 0) {
            lineWidths.add(lineCount, widthCount);
            lines.add(lineBuffer);
        }

        textSizePx = getTextSize();
        // Height is the number of lines times the text size in pixels, so 3 lines at 30px give 90.
        // No line spacing or descent is added. Empty text still counts one line.
        contentHeight += (lineCount + 1) * textSizePx;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        TextPaint textPaint = getPaint();
        for (int i = 0; i < lines.size(); i++) {
            StringBuffer lineBuffer = lines.get(i);
            char[] linechar = new char[lineBuffer.length()];
            lineBuffer.getChars(0, lineBuffer.length(), linechar, 0);

            // The baseline of line i sits at (i + 1) times the text size, and x is 0, so the left
            // padding is not applied when drawing.
            float place = (i + 1) * (getTextSize());
            canvas.drawText(linechar, 0, linechar.length, 0, place, textPaint);
        }
    }
}
