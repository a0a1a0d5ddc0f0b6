/*
 * Gates entry to HomeActivity on three runtime permissions. On API 23 and up, onCreate asks for
 * any that are missing. Once all are granted, or below API 23, it opens HomeActivity after a
 * one-second delay and finishes. System results pass through onRequestPermissionsResult into
 * EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied. A denial shows a
 * dialog offering a retry or the app settings page, and the return from settings is checked in
 * onActivityResult under request code 1111.
 */
package com.gh.universalaccelerator

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity

import com.gh.common.util.DialogUtils
import com.gh.common.util.DisplayUtils
import com.gh.universalaccelerator.home.HomeActivity

import pub.devrel.easypermissions.EasyPermissions

class SplashScreenActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * onPermissionsGranted compares its list's size against this array's three entries.
     */
    val requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

    /**
     * Every permission request here uses this code, and onPermissionsGranted only proceeds to
     * HomeActivity when it matches.
     */
    val permissionRequestCode = 30001

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A permanently denied permission will not show the system prompt again, so the user is
        // sent to the settings page instead of being offered a retry.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            DialogUtils.showDialog(
                this,
                "重要提醒",
                "请授予万能加速器权限,否则将无法使用\n请点击\"设置\"-\"应用\"-\"万能加速器\"-\"权限\"-打开所需权限",
                "去设置",
                "退出",
                object : DialogUtils.ConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        // The code 1111 is what onActivityResult matches to re-check permissions
                        // on return.
                        startActivityForResult(intent, 1111)
                    }
                },
                object : DialogUtils.CancelListener {
                    override fun onCancel() {
                        finish()
                    }
                }
            )
        else
            DialogUtils.showDialog(
                this,
                "重要提醒",
                "请授予万能加速器权限,否则将无法使用",
                "重试",
                "退出",
                object : DialogUtils.ConfirmListener {
                    override fun onConfirm() {
                        ActivityCompat.requestPermissions(this@SplashScreenActivity, requiredPermissions, permissionRequestCode)
                    }
                },
                object : DialogUtils.CancelListener {
                    override fun onCancel() {
                        finish()
                    }
                }
            )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
        // HomeActivity opens only when all three arrive in one grant; granting two of three gives
        // size 2, not 3, and falls to the re-request branch.
        if (requestCode == permissionRequestCode && perms != null && perms.size == requiredPermissions.size) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms!!.toList())) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the app details settings page
        if (requestCode == 1111) {
            // The settings page returns no permission result, so the current grants are queried
            // directly.
            if (EasyPermissions.hasPermissions(this, *requiredPermissions)) {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            } else {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions splits the results into granted and denied lists and invokes this
        // activity's callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        DisplayUtils.setStatusBarDarkMode(this)
        // Below API 23 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, *requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
            } else {
                // Holds the splash screen for 1000 ms before moving on.
                window.decorView.postDelayed({
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }, 1000)
            }
        } else {
            window.decorView.postDelayed({
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }, 1000)
        }
    }
}
