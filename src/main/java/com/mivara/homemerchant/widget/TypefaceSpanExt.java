/*
 * Extends TypefaceSpan so a span can apply a given Typeface object, not only a family name. When
 * the span is built with a Typeface, both the draw and the measure paths go through
 * applyTypefaceStyle; otherwise TypefaceSpan's own behavior is used.
 */
package com.mivara.homemerchant.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class TypefaceSpanExt extends TypefaceSpan {

    private Typeface typeface;

    public TypefaceSpanExt(Parcel src) {
        super(src);
    }

    public TypefaceSpanExt(String family) {
        super(family);
    }

    public TypefaceSpanExt(Typeface typeface) {
        // The family given to super has no effect while typeface is non-null, because both update
        // methods then skip super.
        super("default");
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (typeface == null) {
            super.updateDrawState(ds);
        } else {
            applyTypefaceStyle(ds, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (typeface == null) {
            super.updateMeasureState(paint);
        } else {
            applyTypefaceStyle(paint, typeface);
        }
    }

    /**
     * fake holds the styles the paint currently has that the new typeface lacks. If the paint is
     * bold italic and the typeface plain, the paint gets fake bold and a -0.25 skew. Typeface.BOLD
     * here is read through the parameter, whose name hides the class, but as a static constant it
     * has the same value.
     */
    private static void applyTypefaceStyle(Paint old, Typeface Typeface) {
        int oldStyle;
        Typeface old_tf = old.getTypeface();
        if (old_tf == null) {
            oldStyle = 0;
        } else {
            oldStyle = old_tf.getStyle();
        }

        final int fake = oldStyle & ~Typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            old.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            old.setTextSkewX(-0.25f);
        }

        old.setTypeface(Typeface);
    }

}
