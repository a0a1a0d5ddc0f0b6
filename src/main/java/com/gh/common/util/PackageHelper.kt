/*
 * Holds the names of installed non-system packages, leaving out this app's own. The set is empty
 * until refresh runs; each refresh builds a new set and swaps it in rather than changing the old
 * one.
 */
package com.gh.common.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.gh.universalaccelerator.App
import java.util.HashSet

object PackageHelper {

    private var packageNames = HashSet<String>()

    @JvmStatic
    fun refresh() {
        packageNames = collectUserPackages(App.getApp())
    }

    private fun collectUserPackages(context: Context): HashSet<String> {
        val packageNames = HashSet<String>()

        try {
            val packages = context.applicationContext.packageManager.getInstalledPackages(0)
            packages.forEach {
                // Keeps a package only when its FLAG_SYSTEM bit is clear and it is not this app.
                if (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0 && context.packageName != it.packageName) {
                    packageNames.add(it.packageName)
                }
            }
        } catch (e: Exception) {
            // On failure the method returns whatever was collected so far, possibly an empty set.
            e.printStackTrace()
        }

        return packageNames
    }
}
