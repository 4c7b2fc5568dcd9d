package motorola.core_services.connectivity;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.InetAddresses;
import android.os.FileUtils;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Includes other helpful utilities for determining and acting on
 * connectivity implementation details. This class provides an easy access to note
 * stacked network interfaces and to check if the system supports Avoid Bad Wifi.
 */
public class MotoConnectivityManager {
    private static MotoConnectivityManager sInstance;
    private final Context mContext;
    private NetworkStatsManager mStatsManager;

    private static final String TAG = MotoConnectivityManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Create an instance of MotoConnectivityManager.
     *
     * Uses a lock object to ensure that we do not create more than one MotoConnectivityManager
     * in one process. Makes MotoConnectivityManager a singleton class.
     *
     * @param context the context whose application context is used
     *
     */
    public static MotoConnectivityManager getInstance(@NonNull Context context) {
        // Locking on the class object serializes creation, so concurrent first calls still produce
        // a single instance.
        synchronized (MotoConnectivityManager.class) {
            if (sInstance == null) {
                sInstance = new MotoConnectivityManager(context);
            }
        }
        return sInstance;
    }

    private MotoConnectivityManager(Context context) {
        // Keeping the application context instead of the caller's context avoids holding a
        // short-lived context, such as an Activity, for the life of the process.
        mContext = context.getApplicationContext();
        mStatsManager = mContext.getSystemService(NetworkStatsManager.class);
    }

    /**
     * Returns an instance of{@link java.net.InetAddress}
     * corresponding to the current default DNS server
     *
     * <code>value uses one of the following values:
     *            1) DEFAULT_DNS_SERVER Setting constant value.
     *            2) configuration
     *               config_default_dns_server  </code>
     *
     * @return instance of {@link InetAddress} of the current default
     * DNS Server, or null if it cannot be parsed.
     */
    @Nullable
    public InetAddress getDefaultDns() {
        // A value in Global settings takes priority; the resource default is used only when the
        // setting is null or an empty string.
        String dns = Settings.Global.getString(mContext.getContentResolver(),
                                              Settings.Global.DEFAULT_DNS_SERVER);
        if ((dns == null) || (dns.length() == 0)) {
            dns = mContext.getResources().getString(com.android.internal
                                                .R.string.config_default_dns_server);
        }

        InetAddress mDefaultDns = null;
        try {
            // parseNumericAddress accepts only literal IPv4 or IPv6 addresses and does no DNS
            // lookup; any other text throws, so this method returns null.
            mDefaultDns = InetAddresses.parseNumericAddress(dns);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error setting defaultDns using " + dns);
        }
        return mDefaultDns;
    }

    private boolean avoidBadWifiCurrentSettings() {
        // Only the exact string "1" counts as enabled; a missing setting or any other value falls
        // through to the per-subscription resource config.
        return "1".equals(Settings.Global.getString(mContext.getContentResolver(),
                                                     Settings.Global.NETWORK_AVOID_BAD_WIFI));
    }

    /**
     * Package-private so the subscription resource lookup can be overridden or replaced in one
     * place.
     */
    Resources getResourcesForSubId(int subId) {
        return SubscriptionManager.getResourcesForSubId(mContext, subId);
    }


    private boolean avoidBadWifiConfig() {
        final int dds = SubscriptionManager.getActiveDataSubscriptionId();
        // When there is no active data subscription, the feature defaults to enabled rather than
        // reading carrier resources.
        if (dds == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return true;
        }
        final Resources resources = getResourcesForSubId(dds);
        return resources.getInteger(
                com.android.internal.R.integer.config_networkAvoidBadWifi) == 1;
    }

    /**
     * Returns an {@code boolean} indicating whether moto Avoid Bad Wifi framework
     * check is enabled or disabled.
     *
     * <p>This is based on current constants of public {@link android.provider.Settings}
     * and the integer resource config_networkAvoidBadWifi value of com.android.internal
     *
     * @return true for avoid bad wifi enabled, false for disabled.
     */
    public boolean isAvoidBadWifiEnabled() {
        // Returns true if either the Global setting or the per-subscription config enables it,
        // with the setting checked first; the result is false only when both say no.
        if (avoidBadWifiCurrentSettings()) {
            return true;
        } else if (avoidBadWifiConfig()) {
            return true;
        }

        return false;
    }

    /**
     * Writes given string {@code string} to a file.
     *
     * @param filename The file name
     * @param string A {@code String} that contains the contents
     *
     * @see FileUtils
     *
     * @throws IOException when an error occurred writing the file
     */
    public static void stringToFile(@NonNull String filename,
            @NonNull String string) throws IOException {
        // Static pass-through that needs no instance; IOException from the write goes straight to
        // the caller.
        FileUtils.stringToFile(filename, string);
    }

    /**
     * Instructs the system to use {@code iface} as a stacked network interface of
     * the base interface {@code baseIface}.
     *
     * @param iface the interface name of the stacked network.
     * @param baseIface the interface name of the underlying network.
     *
     * @see NetworkStatsManager
     *
     */
    public void noteStackedIface(@NonNull String iface, @NonNull String baseIface) {
        // Records iface as stacked on baseIface with the NetworkStatsManager obtained at
        // construction.
        motorola.framework.app.usage.NetworkStatsManager.noteStackedIface(mStatsManager, iface, baseIface);
    }
}
