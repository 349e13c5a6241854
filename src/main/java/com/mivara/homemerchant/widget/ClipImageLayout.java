/*
 * Stacks a matrix-scaled ImageView under a transparent overlay view that draws the mask and the
 * frame border; both fill the layout. One Matrix holds the image's whole transform. fitImage
 * resets it so the image covers the frame, pinch gestures post scales around the focus point, and
 * one-finger drags post translations. Fitting needs the view's size, so it runs both when a bitmap
 * is set and when the size changes. clip renders the image view offscreen and cuts out the frame
 * rectangle.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image under a square crop frame. The frame spans the width less 20 dp on each side and is
 * centred vertically; outside it the image is dimmed. The image starts scaled to cover the frame
 * and can be dragged and pinch-zoomed. clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int horizontalPadding;
    private Bitmap bitmap;
    private float lastX, lastY;
    /**
     * Set when a finger goes down or up mid-gesture. The next move then only refreshes lastX and
     * lastY, instead of jumping by the distance to a different pointer.
     */
    private boolean reseed;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) (20 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                Rect frame = getFrame();
                paint.setStyle(Paint.Style.FILL);
                // Translucent black with alpha 0xAA, drawn over the bands around the frame.
                paint.setColor(0xAA000000);
                // The four bands lie above, below, left and right of the frame. The side bands are
                // limited to the frame's height, so no area is dimmed twice.
                canvas.drawRect(0, 0, getWidth(), frame.top, paint);
                canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
                canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
                canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(frame, paint);
            }
        }, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the gesture focus keeps the point between the fingers fixed on
                // screen.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    private Rect getFrame() {
        // The side is the width less both paddings, capped by the height. For example, 1080 px
        // wide at density 3 gives 1080 - 120 = 960; on a 1600 px tall layout the frame then spans
        // 60..1020 across and 320..1280 down.
        int size = Math.min(getWidth() - 2 * horizontalPadding, getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        fitImage();
    }

    private void fitImage() {
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        Rect frame = getFrame();
        // The larger ratio makes the image cover the frame on both axes. A 480×640 bitmap in a 960
        // px frame takes max(2.0, 1.5) = 2.0 and becomes 960×1280.
        float scale = Math.max(frame.width() / (float) bitmap.getWidth(),
                frame.height() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled image on the frame, so the overflow is split equally on both sides.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked alongside the drag
        // logic below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                reseed = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                reseed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (reseed) {
                    reseed = false;
                } else if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Every event is consumed, including the initial down, so the layout keeps receiving the
        // rest of the gesture.
        return true;
    }

    /**
     * The part of the image inside the frame, as a bitmap of the frame's size.
     */
    public Bitmap clip() {
        // Only the image view is drawn, not the overlay, so the mask stays out of the result. The
        // bitmap has the layout's size, so frame coordinates apply directly; any part of the frame
        // the image does not cover stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(bitmap));
        Rect frame = getFrame();
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }
}
