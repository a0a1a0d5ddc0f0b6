/*
 * Gates the app on storage and phone-state permissions, then forwards to home, optionally with a
 * linked screen on top. If the permissions are already held, or on versions below Android 6.0, it
 * waits one second, then calls launchNextScreen and finishes. Otherwise it requests the
 * permissions, and EasyPermissions reports the outcome through onPermissionsGranted and
 * onPermissionsDenied. A denial shows a dialog offering a retry, or the app's settings page when
 * something was denied for good. The return from settings is handled in onActivityResult under
 * code 1111.
 */
package com.xyz.universalaccelerator

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.gh.universalaccelerator.R
import com.githang.statusbar.StatusBarCompat
import com.xyz.common.feedback.FeedbackActivity
import com.xyz.common.util.DialogUtils
import com.xyz.universalaccelerator.home.HomeActivity
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity

import pub.devrel.easypermissions.EasyPermissions

class SplashScreenActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    )
    /**
     * The same code is passed to every permission request and checked in onPermissionsGranted.
     */
    val permissionRequestCode = 30001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.colorWhite), true)

        // Android 6.0及以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, *permissions)) {
            // The return skips the delayed launch, so the flow continues only from the permission
            // callbacks.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
            return
        }
        // Posting on the decor view runs the launch on the main thread after 1000 ms.
        window.decorView.postDelayed({
            launchNextScreen()
            finish()
        }, 1000L)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions splits the result: granted permissions go to onPermissionsGranted and
        // denied ones to onPermissionsDenied, so a partial grant triggers both callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        // The app launches only when the granted list is as long as the request, i.e. all three.
        // With 2 of 3 granted, it asks again unless something was permanently denied.
        if (requestCode == permissionRequestCode
                && list.size == permissions.size) {
            launchNextScreen()
            finish()
        } else {
            if (!EasyPermissions.somePermissionPermanentlyDenied(this, list.toList())) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1111 matches the settings screen started from the denial dialog. On return, permissions
        // are checked afresh.
        if (requestCode == 1111) {
            if (EasyPermissions.hasPermissions(this, *permissions)) {
                launchNextScreen()
                finish()
            } else {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        //当拒绝了权限,要去判断是否有勾选禁止后不再询问的选项,没有勾的情况下才可以再次询问授权
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            DialogUtils.showDialog(this, "重要提醒",
                    "请授予万能加速器权限,否则将无法使用\n" +
                            "请点击\"设置\"-\"应用\"-\"万能加速器\"-\"权限\"-打开所需权限",
                    "去设置", "退出",
                    object : DialogUtils.ConfirmListener {
                        override fun onConfirm() {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // The "package:" URI makes settings open this app's own details page.
                            intent.setData(Uri.parse("package:" + packageName))
                            startActivityForResult(intent, 1111)
                        }
                    },
                    object : DialogUtils.CancelListener {
                        override fun onCancel() {
                            finish()
                        }
                    })
        } else {
            DialogUtils.showDialog(this, "重要提醒",
                    "请授予万能加速器权限,否则将无法使用",
                    "重试", "退出",
                    object : DialogUtils.ConfirmListener {
                        override fun onConfirm() {
                            ActivityCompat.requestPermissions(this@SplashScreenActivity,
                                    permissions, permissionRequestCode)
                        }
                    },
                    object : DialogUtils.CancelListener {
                        override fun onCancel() {
                            finish()
                        }
                    })
        }
    }

    private fun launchNextScreen() {
        val mainIntent = Intent(this, HomeActivity::class.java)
        // LinkProxyActivity sets this extra when the app was not already running at HomeActivity.
        val intentType = intent.getStringExtra("intent_type")
        intentType?.let {
            val intent = when (it) {
                "intent_task" -> {
                    Intent(this, ListTaskActivity::class.java)
                }
                "intent_feedback" -> {
                    Intent(this, FeedbackActivity::class.java)
                }
                else -> {
                    null
                }
            }
            if (intent != null) {
                // The target gets the extras the link carried.
                intent.putExtras(getIntent())
                // Both activities are started as one back stack, with home below the target, so
                // pressing back from the target lands on home.
                startActivities(arrayOf(mainIntent, intent))
            } else {
                startActivity(mainIntent)
            }
        } ?: startActivity(mainIntent)
    }
}
