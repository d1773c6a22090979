/*
 * Callback that receives either a map of rendered bitmaps keyed by tile or the rendering
 * exception.
 */
package com.googlecode.ixmedor;

import android.graphics.Bitmap;

import java.util.Map;

public interface OnImageRenderedListener {
    public void onImagesRendered(Map<Tile, Bitmap> images);
    public void onRenderingException(RenderingException exception);
}
