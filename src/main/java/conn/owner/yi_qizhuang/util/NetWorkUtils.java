/*
 * Reports on the device's current network using the ConnectivityManager's active network, and
 * opens the system wireless settings. Both checks go through activeInfo, so a missing service and
 * no active network are treated the same way: not connected, and an empty type. GetNetworkType
 * names a connection by its type first and then by its mobile subtype.
 */
package conn.owner.yi_qizhuang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

    /**
     * Null when the connectivity service is unavailable or no network is active; callers treat
     * both as no connection.
     */
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Starts the wireless settings screen from the caller's activity; nothing waits for a result.
     */
    public static void openSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * "WIFI", "2G", "3G", "4G", or "" when there is no connection or its kind is unknown.
     */
    public static String GetNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wi-Fi is decided by the connection type alone, so its subtype is never read; every other
        // connected type is sorted by subtype below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Each subtype maps to a generation label. For example, NETWORK_TYPE_HSPAP gives 3G and
        // NETWORK_TYPE_LTE gives 4G. Any subtype not listed, unknown included, falls to the
        // default and yields an empty string, the same result as no connection.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "";
        }
    }
}
