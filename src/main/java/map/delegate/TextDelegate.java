/*
 * A text label at a LatLng: content, font, colors, rotation, offsets, visibility, a tag, and
 * drawing onto an Android Canvas. No method here declares RemoteException.
 */
package map.delegate;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.amap.api.maps2d.model.LatLng;

public interface TextDelegate {

    int getStyle();

    void setBackgroundColor(int color);

    int getBackgroundColor();

    void setFontColor(int color);

    int getFontColor();

    void setFontSize(float fontSize);

    float getFontSize();

    void setRotate(float rotate);

    float getRotate();

    LatLng getPosition();

    void setText(String text);

    String getText();

    void setVisible(boolean isVisible);

    boolean isVisible();

    /**
     * The caller supplies the Canvas, so drawing is driven from outside the label.
     */
    void drawText(Canvas canvas);

    void remove();

    void setPosition(LatLng latlng);

    void setTypeface(Typeface typeface);

    int getStrokeColor();

    void setStrokeColor(int color);

    Typeface getTypeface();

    void setTag(Object obj);

    /**
     * The offsets are ints for x and y, and are read back separately through getOffsetX and
     * getOffsetY.
     */
    void setOffset(int offsetX, int offsetY);

    int getOffsetX();

    int getOffsetY();

    /**
     * Returns a plain Object, so callers cast it to whatever they passed to setTag.
     */
    Object getTag();

    void setFontWeight(int fontWeight);

}
