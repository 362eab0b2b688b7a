// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK).
// Nothing is drawn: it only records what BitmapDescriptorFactory was given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** Stand-in fields: a drawable id (0 if none), a bitmap (or null), a hue (NaN if none). */
    public final int resourceId;
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
