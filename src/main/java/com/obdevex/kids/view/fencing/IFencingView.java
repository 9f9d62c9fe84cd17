/*
 * Declares a resizable fence shape: sizing by width and height or by diameter, a pixels-per-meter
 * scale, axis zooms, text labels and a marker icon.
 */
package com.obdevex.kids.view.fencing;

import android.graphics.Rect;

public interface IFencingView {
    void update(int width, int height);

    void update(int diameter);

    void showTextviews();

    void hideTextViews();

    void setMeterPx(float px);

    float calculateSize();

    boolean isCircle();

    int getFencingDiameter();

    Rect getFencingRect();

    void zoomX(float offsetX);

    void zoomY(float offsetY);

    void setMarker(int iconId);
}
