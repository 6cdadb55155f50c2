package com.ixmeto.android.americantop40.controllers.other;

import java.util.Observable;

/**
 * Pan and zoom shared by a zoom view and its touch listener. Pans are fractions of the content
 * (0.5 is the centre) and zoom 1 shows the whole content. Setters only mark the state changed;
 * observers hear about it on the next notifyObservers().
 */
public class ZoomState extends Observable {

    private float mPanX = 0.5f;
    private float mPanY = 0.5f;
    private float mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }
}
