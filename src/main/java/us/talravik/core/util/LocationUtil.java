/*
 * Turns the best last known location into an Address. The Address uses the default locale and has
 * only latitude and longitude set. It is null when no provider has a location or permission is
 * refused.
 */
package us.talravik.core.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.Locale;

public class LocationUtil {
    /**
     * Returns the best last known location from LocationManager, checking the passive
     * location provider, or null if none is known.
     */
    public static Address getCurrentLocation(Context context) {
        Address curAddr = null;
        Location bestCurLoc = null;
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each provider in this array is queried in turn. With only the passive provider listed,
        // the loop runs once.
        String[] providers = {
                LocationManager.PASSIVE_PROVIDER,
        };
        for (String provider : providers) {
            try {
                Location curLoc = locMgr.getLastKnownLocation(provider);
                if (Log.isLoggable(LocationUtil.class.getSimpleName(), Log.DEBUG)) {
                    Log.d(LocationUtil.class.getSimpleName(), "provider=" + provider + " => loc=" + curLoc);
                }
                if (curLoc != null) {
                    // The first non-null location is taken. A later one replaces it only if it
                    // reports accuracy and a smaller radius, for example 12 m beating 30 m.
                    if (bestCurLoc == null
                            || (curLoc.hasAccuracy()
                            && curLoc.getAccuracy() < bestCurLoc.getAccuracy())) {
                        bestCurLoc = curLoc;
                    }
                }
            } catch (SecurityException ex) {
                Log.e(LocationUtil.class.getSimpleName(), "getCurrentLocation() error", ex);
            }
        }
        if (bestCurLoc == null) {
            Log.e(LocationUtil.class.getSimpleName(), "@@@ getCurrentLocation() return null; " +
                    "did you turn on Location Service?");
        } else {
            // No geocoding happens: the Address carries coordinates only, with no street or
            // locality fields.
            curAddr = new Address(Locale.getDefault());
            curAddr.setLatitude(bestCurLoc.getLatitude());
            curAddr.setLongitude(bestCurLoc.getLongitude());
        }
        return curAddr;
    }
}
