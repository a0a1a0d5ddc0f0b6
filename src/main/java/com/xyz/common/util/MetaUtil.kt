/*
 * Gathers device and network details into one cached Meta object: hardware address, phone
 * identifier, model, manufacturer, Android ID, SDK and release versions, connection type, app
 * version and ROM. getMeta builds that object through refreshMeta on its first call. Later calls
 * return the same snapshot until refreshMeta runs again, so values such as the network type stay
 * as they were at the last refresh. Several getters return an empty string or "unknown" instead of
 * throwing when a permission is missing or a read fails.
 */
package com.xyz.common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.jallenix.rom.checker.RomIdentifier
import com.xyz.common.Meta
import com.xyz.universalaccelerator.App
import java.io.File

object MetaUtil {

    /**
     * Cached result of refreshMeta, null until refreshMeta or getMeta first runs.
     */
    private var meta: Meta? = null

    private var defaultValue: String = ""


    /**
     * Reads every value again on the calling thread and replaces the cache. The empty strings and
     * the fixed "2.1.0" are passed by position, so their places must match the Meta constructor's
     * parameter order.
     */
    fun refreshMeta() {
        val mac = getMacAddress()
        val deviceId = getDeviceId()
        val model = getModel()
        val manufacturer = getManufacturer()
        val androidId = getAndroidId()
        val sdkVersion = getSdkVersion()
        val releaseVersion = getReleaseVersion()
        val networkType = getNetworkType()
        val osName = getOsName()
        val version = App.version
        // Joins the ROM name and version name with no separator; for example, name "X" and version
        // "5" give "X5".
        val rom = "${RomIdentifier.getRom().name}${RomIdentifier.getRom().getVersionName()}"

        meta = Meta(
            mac, deviceId, model, manufacturer, androidId, sdkVersion, releaseVersion, networkType,
            osName, version, "", "2.1.0", "", "", rom,
        )
    }


    /**
     * Tries three sources in order and returns the first one that is not empty: the wlan0 address
     * file, then eth0, then the Wi-Fi connection info. Sysfs address files end with a newline, so
     * each result is trimmed.
     */
    fun getMacAddress(): String {
        var macAddr = try {
            File("/sys/class/net/wlan0/address").readText()
        } catch (e: Exception) {
            ""
        }
        if (!TextUtils.isEmpty(macAddr)) {
            return macAddr.trim()
        }
        macAddr = try {
            File("/sys/class/net/eth0/address").readText()
        } catch (e: Exception) {
            ""
        }
        if (!TextUtils.isEmpty(macAddr)) {
            return macAddr.trim()
        }
        val context = App.getApp().applicationContext
        val wifiManager: WifiManager =
            context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        macAddr = try {
            wifiManager.connectionInfo.macAddress
        } catch (ignore: Exception) {
            ""
        }
        return macAddr.trim()
    }

    /**
     * Without READ_PHONE_STATE it returns an empty string before the telephony service is touched.
     */
    fun getDeviceId(): String? {
        val context = App.getApp().applicationContext
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // On API 26 and above imei is used, and deviceId on older releases. From Android 10 an
        // ordinary app is refused both with a SecurityException, which gives "".
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tm.imei
            } else {
                tm.deviceId
            }
        } catch (e: SecurityException) {
            ""
        }
    }


    fun getModel(): String {
        return Build.MODEL
    }


    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }


    /**
     * Any failure while reading the secure setting is printed and leaves the empty default.
     */
    fun getAndroidId(): String {
        var androidId = ""
        try {
            val context = App.getApp().applicationContext
            androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return androidId
    }


    fun getSdkVersion(): Int? {
        return Build.VERSION.SDK_INT
    }

    fun getReleaseVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Returns "unknown" without ACCESS_NETWORK_STATE or when there is no active network. Otherwise
     * it gives "Wifi", "WifiMax" for WiMAX, or a "Cellular - ..." label for mobile data; for
     * example, LTE gives "Cellular - 4G" and HSPAP gives "Cellular - 3G".
     */
    fun getNetworkType(): String {
        val context = App.getApp().applicationContext
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return "unknown"
        }
        val networkInfo =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                ?: return "unknown"
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> "Wifi"
            ConnectivityManager.TYPE_MOBILE -> {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Without a ready SIM the generation is not looked up. Radio types not listed
                // here, such as NR, fall through to "Cellular - Unknown Generation".
                if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) "unknown" else when (telephonyManager.networkType) {
                    TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_1xRTT -> "Cellular - 2G"
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP -> "Cellular - 3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> "Cellular - 4G"
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> "Cellular - Unknown"
                    else -> "Cellular - Unknown Generation"
                }
            }
            ConnectivityManager.TYPE_WIMAX -> "WifiMax"
            else -> "unknown"
        }
    }

    fun getOsName(): String {
        return "android"
    }


    /**
     * Call refreshMeta first when current values are needed rather than the cached snapshot.
     */
    fun getMeta(): Meta {
        if (meta == null) {
            refreshMeta()
        }
        return meta!!
    }
}
