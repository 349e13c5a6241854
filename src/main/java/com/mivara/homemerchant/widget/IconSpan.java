/*
 * Image span that centres its drawable vertically on the text line and leaves 16 pixels of space
 * before it. getSize widens the line's font metrics to fit the image and reports its width plus
 * that gap. draw paints the image at the same 16-pixel offset, so the two constants must stay
 * equal.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class IconSpan extends ImageSpan {

    public IconSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public IconSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public IconSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public IconSpan(Drawable b, String source, int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    public IconSpan(Drawable b, String source) {
        super(b, source);
    }

    public IconSpan(Drawable d) {
        super(d);
    }

    public IconSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public IconSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public IconSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public IconSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // With a font height of 48 and an image height of 40, offsetY is 12, so ascent becomes -32
        // and descent 8. The 40px line span is then centred 12 pixels above the baseline.
        if (fm != null) {
            //文字的高度
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;

            //要显示的图片的大小。
            int drHeight = rect.bottom - rect.top;
            int offsetY = fontHeight / 4; //计算的偏移
            int offsetD = (drHeight / 2) - offsetY;
            int offsetU = -((drHeight / 2) + offsetY);

            fm.top = fm.ascent = offsetU;
            fm.bottom = fm.descent = offsetD;
        }


        //返回实际应绘制的图片的宽度。

        int picWidth = rect.right;
        // The width reported to the layout is the drawable's right bound plus the 16-pixel gap
        // that draw also skips.
        int offsetP = 16;
        return picWidth + offsetP;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // Uses the bounds' bottom as the image height (the two are equal when the top is 0) to
        // centre the image between the line's top and bottom.
        int picWidth = b.getBounds().bottom;
        int veticelOffset = (bottom - top - picWidth) / 2;
        int horizonOffset = 16;
        canvas.save();
        canvas.translate(x + horizonOffset, top + veticelOffset);

        b.draw(canvas);
        canvas.restore();
    }
}
