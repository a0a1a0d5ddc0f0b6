/*
 * Keeps the package names of installed apps that are not system apps, leaving out this app itself.
 * refreshPackages rebuilds the whole set from the package manager and replaces the stored set, so
 * it reflects only the last refresh.
 */
package com.xyz.common.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.xyz.universalaccelerator.App

object PackageHelper {

    private var installedPackages: HashSet<String> = hashSetOf()

    private fun getNonSystemPackages(context: Context): HashSet<String> {
        val ret = HashSet<String>()
        // On any failure the error is printed and the names collected so far are returned.
        try {
            val packageManager = context.applicationContext.packageManager
            val packageInfos = packageManager.getInstalledPackages(0)
            for (pkg in packageInfos) {
                if (pkg.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0 && context.packageName != pkg.packageName) {
                    ret.add(pkg.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    @JvmStatic
    fun refreshPackages() {
        val context = App.getApp()
        installedPackages = getNonSystemPackages(context)
    }
}
