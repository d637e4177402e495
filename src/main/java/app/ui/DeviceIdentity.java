/*
 * Builds a device identifier and reports the active network type. getMacAddresses prefers a value
 * cached in the "Preferences" store under "uniquemacidis"; without one it reads the eth0 and wlan0
 * hardware addresses through getInterfaceMac and falls back to a colon-grouped ANDROID_ID from
 * getDeviceId. The first value found is written back to the cache, so later calls return it
 * directly. getPrimaryMac and getSecondaryMac build on these helpers.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.google.common.base.Splitter;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DeviceIdentity {

    /**
     * Shared editor, reassigned each time getMacAddresses writes the cache.
     */
    public static SharedPreferences.Editor prefsEditor;

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 12);
        Splitter splitter = Splitter.fixedLength(2);
        StringBuilder builder = new StringBuilder();
        Iterator<String> parts = splitter.split(androidId).iterator();
        // Join the split pieces of the id with ':' and drop the trailing separator
        while (parts.hasNext()) {
            builder.append(parts.next());
            builder.append(":");
        }
        String joined = builder.toString();
        return joined != null && joined.length() > 0 && joined.charAt(joined.length() - 1) == ':'
                ? joined.substring(0, joined.length() - 1)
                : joined;
    }

    /**
     * Returns "" when no interface name matches case-insensitively, when the match has no hardware
     * address, or when the lookup throws.
     */
    public static String getInterfaceMac(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte mac : macBytes) {
                        // %02X prints each byte as two unsigned hex digits, so bytes 0x0A and 0xFF
                        // become "0A:FF:" before the trailing colon is removed.
                        stringBuilder.append(String.format("%02X:", mac));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    return stringBuilder.toString().toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPrimaryMac(Context context) {
        // Uses only the first entry, which is the cached id whenever one exists.
        return getMacAddresses(context)[0];
    }

    // The primary is eth0 when it has one; the other interface is then wlan0.
    public static String getSecondaryMac() {
        // An empty eth0 result means no secondary address, even when wlan0 has one.
        if (getInterfaceMac("eth0").isEmpty()) {
            return "";
        }
        return getInterfaceMac("wlan0");
    }

    /**
     * Tries three stages in turn. A cached value is returned alone. Otherwise the eth0 and then
     * wlan0 addresses are collected, the first is cached, and all of them are returned. Only when
     * that stage throws does the last stage gather the eth0 and Wi-Fi manager addresses and return
     * just the first.
     */
    public static String[] getMacAddresses(Context context) {
        Vector<String> macVector = new Vector<>();

        try {
            SharedPreferences sharedPref = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String sUniqueId = sharedPref.getString("uniquemacidis", "no");

            if (!sUniqueId.equals("no")) {
                String[] macArray = {sUniqueId};
                Log.d("MacInfo", "Mac: share " + macArray[0]);
                return macArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String eth0Mac = getInterfaceMac("eth0");
            if (!eth0Mac.isEmpty()) {
                macVector.add(eth0Mac);
            }

            String wlan0Mac = getInterfaceMac("wlan0");
            if (!wlan0Mac.isEmpty()) {
                macVector.add(wlan0Mac);
            }

            // An empty list, or one holding 02:00:00:00:00:00, is replaced entirely by the device
            // id, so a real address beside it is dropped too.
            if (macVector.isEmpty() || macVector.contains("02:00:00:00:00:00")) {
                macVector.clear();
                macVector.add(getDeviceId(context));
            }

            String[] macArray = new String[macVector.size()];
            macArray = macVector.toArray(macArray);

            // The vector is non-empty here, so get(0) succeeds; commit writes before returning, so
            // the next call is served from the cache.
            if (!macVector.get(0).isEmpty() && macVector.get(0) != null && !macVector.get(0).equals("")) {
                SharedPreferences sharedPref = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                prefsEditor = sharedPref.edit();
                prefsEditor.putString("uniquemacidis", macVector.get(0));
                prefsEditor.commit();
            }

            return macArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the second stage throws, for example when getDeviceId fails.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("eth0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte mac : macBytes) {
                        stringBuilder.append(String.format("%02X:", mac));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    macVector.add(stringBuilder.toString().toUpperCase());
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // Appended after any eth0 address, so eth0 still takes the first slot.
                macVector.add(wifiManager.getConnectionInfo().getMacAddress().toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!macVector.get(0).isEmpty() && macVector.get(0) != null && !macVector.get(0).equals("")) {
                SharedPreferences sharedPref = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                prefsEditor = sharedPref.edit();
                prefsEditor.putString("uniquemacidis", macVector.get(0));
                prefsEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When neither source added anything, get(0) throws ArrayIndexOutOfBoundsException to the
        // caller.
        String[] macArray = {macVector.get(0)};
        Log.d("MacInfo", "Mac Down: " + macArray[0]);
        return macArray;
    }

    /** "wifi", "eth", "mobile" or "none" for the active network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A missing ConnectivityManager and a disconnected network both give "none"; any connected
        // type other than Wi-Fi or Ethernet is reported as "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "eth";
        }
        return "mobile";
    }
}
