/*
 * Draws a bitmap clipped to a circle centred in the drawable's bounds, with an optional inset and
 * an optional outline ring. The bitmap is painted through a clamped BitmapShader. onBoundsChange
 * computes the circle's square and maps the bitmap onto it with the shader matrix, and draw fills
 * that square as a fully rounded rectangle. Bounds must be set before draw, because until then
 * bounds stays empty and nothing is drawn.
 */
package com.mivara.homemerchant.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.mivara.homemerchant.util.ImageHelper;

public class RoundedBitmapDrawable extends Drawable {

    protected final Bitmap bitmap;
    protected final BitmapShader shader;
    /**
     * Source area of the bitmap, inset by borderWidth on every side; for a 200x200 bitmap and a
     * borderWidth of 4 it is (4, 4, 196, 196).
     */
    protected final RectF shaderRect;
    protected final Paint paint;
    /**
     * Largest square centred in the current bounds, inset by borderWidth; onBoundsChange
     * recomputes it.
     */
    protected final RectF bounds = new RectF();
    protected final int borderWidth;
    private int strokeWidth = 0;
    private int strokeColor = 0;

    public RoundedBitmapDrawable(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, int borderWidth) {
        this.borderWidth = borderWidth;
        this.bitmap = ImageHelper.normalize(bitmap);
        this.shader = new BitmapShader(this.bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        this.shaderRect = new RectF((float) borderWidth, (float) borderWidth, (float) (this.bitmap.getWidth() - borderWidth), (float) (this.bitmap.getHeight() - borderWidth));
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setShader(this.shader);
    }
    public RoundedBitmapDrawable(Bitmap bitmap, int borderWidth, int strokeWidth, int strokeColor) {
        this.borderWidth = borderWidth;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.bitmap = ImageHelper.normalize(bitmap);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderRect = new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth, bitmap.getHeight() - borderWidth);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    /**
     * Uses a new paint on each call and strokes around the same square, so half the stroke width
     * lies outside the image circle. setAlpha and setColorFilter do not affect this paint.
     */
    private void drawBorder(Canvas canvas,
                            int strokeWidth, int strokeColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // For bounds of 100x60 with a borderWidth of 4, the else branch gives left 24, top 4,
        // right 76 and bottom 56: a 52-pixel square centred horizontally.
        if(bounds.width() <= bounds.height()) {
            this.bounds.set(borderWidth, ((bounds.height()-bounds.width())/2) + borderWidth, bounds.width() - borderWidth, ((bounds.height()+bounds.width())/2) - borderWidth);
        } else {
            this.bounds.set(((bounds.width()-bounds.height())/2) + borderWidth, borderWidth, ((bounds.height()+bounds.width())/2) - borderWidth, bounds.height() - borderWidth);
        }

        Matrix shaderMatrix = new Matrix();
        // FILL scales each axis separately, so a non-square shaderRect is stretched to fit the
        // square rather than cropped.
        shaderMatrix.setRectToRect(shaderRect, this.bounds, Matrix.ScaleToFit.FILL);
        this.shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Corner radii of half the width and half the height turn the square into a circle.
        canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
        if (strokeWidth != 0) {
            drawBorder(canvas, strokeWidth, strokeColor);
        }
    }

    /**
     * Reported as translucent because the area outside the circle stays transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
