package com.ml.yx.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Asks the LocationManager for the device's last known network location.
 */
public class WenbaLocationClient {
    private final Context context;

    public WenbaLocationClient(Context context) {
        this.context = context;
    }

    /**
     * Hands the location to listener when one is given and a location is known.
     */
    public void requestLocation(LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (listener != null && location != null) {
            listener.onLocationChanged(location);
        }
    }
}
