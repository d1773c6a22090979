/*
 * Pairs a cached bitmap with a last-access time in milliseconds and a priority; all fields are
 * public and mutable.
 */
package com.googlecode.ixmedor;

import android.graphics.Bitmap;

public class BitmapCacheValue {
    public Bitmap bitmap;
    public long millisAccessed;
    public long priority;
    
    public BitmapCacheValue(Bitmap bitmap, long millisAdded, long priority){
        this.bitmap = bitmap;
        // The add time seeds the access time.
        this.millisAccessed = millisAdded;
        this.priority = priority;
    }
    
}
