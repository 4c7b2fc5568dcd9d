package app.group;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Street addresses for photo locations, through the platform's Geocoder, remembered per
 * position for the life of the resolver.
 */
public class AddressResolver {
    private static final String TAG = "AddressResolver";
    private final Context context;
    private final HashMap<String, Address> cache = new HashMap<>();

    public AddressResolver(Context context) {
        this.context = context;
    }

    /**
     * The address at the position, or null when none is known or the lookup fails. With
     * useCache, an address found before for the same position is returned without a lookup.
     */
    public Address lookupAddress(double latitude, double longitude, boolean useCache) {
        // The key is the two numbers as text, so a cached entry is found only when both
        // coordinates are exactly equal; 31.2 and 31.2000001 are looked up separately.
        String key = latitude + "," + longitude;
        if (useCache) {
            synchronized (cache) {
                // containsKey rather than a null test, because a null address is cached too and
                // such a position is not looked up again.
                if (cache.containsKey(key)) {
                    return cache.get(key);
                }
            }
        }
        // Nothing is cached here, so a later call tries again once a geocoder is present.
        if (!Geocoder.isPresent()) {
            return null;
        }
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "lookup failed", e);
            // Returns before caching, so a failed lookup is tried again next time.
            return null;
        }
        // The lock is not held during the lookup, so two threads may look up one position at once;
        // the later put wins.
        synchronized (cache) {
            cache.put(key, address);
        }
        return address;
    }
}
