/*
 * Collects device and environment details into one Meta record and caches it in this object.
 * getMeta builds the record on its first call; buildMeta calls each getter below in turn and
 * replaces any earlier record. The getters read Build constants, sysfs files and system services.
 * Where a permission is missing or a read fails they fall back to an empty string or "unknown"
 * instead of throwing.
 */
package com.gh.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.gh.common.Meta
import com.gh.universalaccelerator.App
import com.jallenix.rom.checker.RomIdentifier
import java.io.File

object MetaUtil {

    /**
     * Null until buildMeta runs; getMeta's `!!` relies on buildMeta always assigning it.
     */
    private var meta: Meta? = null

    private var placeholder = ""

    fun buildMeta() {
        val macAddress = getMacAddress()
        val imei = getImei()
        val model = getModel()
        val manufacturer = getManufacturer()
        val androidId = getAndroidId()
        val sdkVersion = getSdkVersion()
        val osVersion = getOsVersion()
        val networkType = getNetworkType()
        val osName = getOsName()
        val packageName = App.packageName
        // Joins the ROM name and version with no separator, so a name "X" with version "1.0" gives
        // "X1.0".
        val note = "${RomIdentifier.getRom().name()}${RomIdentifier.getRom().versionName}"
        // Arguments are positional, so their order must match Meta's constructor; the fixed
        // "2.0.2" and the empty strings fill the remaining slots.
        meta = Meta(macAddress, imei, model, manufacturer, androidId, sdkVersion, osVersion, networkType, osName, packageName, "", "2.0.2", "", "", note)
    }

    /**
     * Builds only once, so values such as the network type stay as first read until buildMeta is
     * called again.
     */
    fun getMeta(): Meta {
        if (meta == null) {
            buildMeta()
        }
        return meta!!
    }

    /**
     * Tries three sources in order, the wlan0 file, then the eth0 file, then WifiManager's
     * connection info. The first non-empty text wins and is trimmed of surrounding whitespace,
     * such as the file's line break.
     */
    fun getMacAddress(): String {
        var mac: String

        // 先从系统文件读取mac
        try {
            mac = File("/sys/class/net/wlan0/address").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            mac = ""
        }

        if (!TextUtils.isEmpty(mac)) return mac.trim()

        // If this read fails, mac keeps the "" from the first catch, so the check below falls
        // through to WifiManager.
        try {
            mac = File("/sys/class/net/eth0/address").bufferedReader().use { it.readText() }
        } catch (e: Exception) {

        }

        if (!TextUtils.isEmpty(mac)) return mac.trim()


        // 再通过WifiManager获取mac
        val wifi = App.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        try {
            val wInfo = wifi.connectionInfo

            // Any exception here leaves mac as whatever the file reads left, which is "" at this
            // point.
            mac = wInfo.macAddress

        } catch (e: Exception) {

        }

        // Returns "" when all three sources failed.
        return mac.trim()
    }

    /**
     * Returns "" without READ_PHONE_STATE, or when the device refuses it. Uses TelephonyManager.imei from API 26 (O) and deviceId
     * below that.
     */
    fun getImei(): String? {
        val permission = "android.permission.READ_PHONE_STATE"
        val res = App.getApp().applicationContext.checkCallingOrSelfPermission(permission)
        if (res != PackageManager.PERMISSION_GRANTED) {
            return ""
        } else {
            val tm = App.getApp().applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm.imei
                } else {
                    tm.deviceId
                }
            } catch (e: SecurityException) {
                // From Android 10 an ordinary app is refused the device id.
                ""
            }
        }
    }

    fun getModel(): String {
        return Build.MODEL
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    /**
     * Any exception is logged and turned into "".
     */
    fun getAndroidId(): String {
        return try {
            Settings.Secure.getString(App.getApp().applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getSdkVersion(): Int? {
        return Build.VERSION.SDK_INT
    }

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Starts at "unknown" and stays there without ACCESS_NETWORK_STATE, with no active network, or
     * for a connection type not matched below.
     */
    fun getNetworkType(): String {
        var networkStatus = "unknown"

        val permission = "android.permission.ACCESS_NETWORK_STATE"

        val res = App.getApp().applicationContext.checkCallingOrSelfPermission(permission)

        if (res == PackageManager.PERMISSION_GRANTED) {
            val connManager = App.getApp().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connManager.activeNetworkInfo

            networkInfo?.let {
                when (it.type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        networkStatus = "Wifi"
                    }
                    ConnectivityManager.TYPE_MOBILE -> {
                        val telephonyManager = App.getApp().applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // With the SIM not ready the label is "unknown" even on an active mobile
                        // connection; otherwise the radio type maps to a generation, e.g.
                        // NETWORK_TYPE_LTE gives "Cellular - 4G" and any unlisted type gives
                        // "Cellular - Unknown Generation".
                        networkStatus = if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
                            "unknown"
                        } else {
                            when (telephonyManager.networkType) {
                                TelephonyManager.NETWORK_TYPE_1xRTT -> "Cellular - 2G"
                                TelephonyManager.NETWORK_TYPE_CDMA -> "Cellular - 2G"
                                TelephonyManager.NETWORK_TYPE_EDGE -> "Cellular - 2G"
                                TelephonyManager.NETWORK_TYPE_EVDO_0 -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_EVDO_A -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_GPRS -> "Cellular - 2G"
                                TelephonyManager.NETWORK_TYPE_HSDPA -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_HSPA -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_HSUPA -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_UMTS -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_LTE -> "Cellular - 4G"
                                TelephonyManager.NETWORK_TYPE_HSPAP -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_IDEN -> "Cellular - 2G"
                                TelephonyManager.NETWORK_TYPE_EVDO_B -> "Cellular - 3G"
                                TelephonyManager.NETWORK_TYPE_UNKNOWN -> "Cellular - Unknown"
                                else -> "Cellular - Unknown Generation"
                            }
                        }
                    }
                    ConnectivityManager.TYPE_WIMAX -> {
                        networkStatus = "WifiMax"
                    }
                }
            }
        }
        return networkStatus
    }

    fun getOsName(): String {
        return "android"
    }
}
