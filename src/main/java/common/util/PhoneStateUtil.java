/*
 * Reports the device model, OS release, the app's versionName and a local IPv4 address. Model and
 * release come from static Build fields, while getAppVersion reads package info through the
 * Context saved by init, so init must run first or that call throws a NullPointerException.
 */
package common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备和应用的信息
 */
public class PhoneStateUtil {

    /** 设备 IMEI,由应用填写 */
    public static String IMEI;

    private static Context context;

    /**
     * 应用启动时传入 Context
     */
    public static void init(Context appContext) {
        // Storing the application context keeps an app-wide object rather than whatever Activity
        // or Service was passed in.
        context = appContext.getApplicationContext();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用的 versionName
     */
    public static String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 设备第一个非回环的 IPv4 地址,没有时返回 null
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first match in the order the enumerations give, so on a device with
            // several interfaces the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only non-loopback ones,
                    // giving null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
