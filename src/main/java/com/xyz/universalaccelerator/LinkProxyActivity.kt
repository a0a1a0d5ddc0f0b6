/*
 * Turns an incoming link into a launch of one of the app's screens. The "home" host goes straight
 * to HomeActivity. Other hosts open their screen directly only when getTopActivityClassName
 * reports HomeActivity. Otherwise they go through SplashScreenActivity, with the host recorded
 * under "intent_type" so that screen can route after its permission checks.
 */
package com.xyz.universalaccelerator

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.xyz.common.feedback.FeedbackActivity
import com.xyz.universalaccelerator.abs.BaseActivity
import com.xyz.universalaccelerator.home.HomeActivity
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity

/**
 * Takes a deep-link URI, copies its query parameters into extras, routes by host, then finishes.
 * With no data it only finishes.
 */
class LinkProxyActivity : BaseActivity() {

    companion object {
        /**
         * Compares case-insensitively, so "TRUE" and "False" both count; a null value gives false.
         */
        private fun isBooleanString(v: String?) =
                v.equals("true", true) || v.equals("false", true)

        /**
         * The elvis turns a null value into false instead of a null Boolean.
         */
        private fun isTrueString(v: String?) =
                v?.equals("true", true) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.data?.apply {
            val host = getHost()
            val queries = queryParameterNames
            val bundle = Bundle()
            if (queries != null) {
                for (key in queries) {
                    val v = getQueryParameter(key)
                    // Pairs with an empty key or value are dropped, so "?a=&b=1" stores only b.
                    // Boolean-looking values become Booleans: "?debug=TRUE" stores true, while
                    // "?id=42" stays the String "42".
                    if (!v.isNullOrEmpty() && key.isNotEmpty()) {
                        if (isBooleanString(v)) {
                            bundle.putBoolean(key, isTrueString(v))
                        } else {
                            bundle.putString(key, v)
                        }
                    }
                }
            }

            // A host of "task" gives "intent_task". A null host gives "intent_null", which matches
            // no branch below.
            val intentType = "intent_$host"
            when (intentType) {
                "intent_home" -> {
                    HomeActivity.start(this@LinkProxyActivity)
                }
                else -> {
                    // Direct launches happen only when this app's task already has HomeActivity at
                    // its base. An unknown host in that case starts nothing.
                    if (getTopActivityClassName() == HomeActivity::class.java.name) {
                        when (intentType) {
                            "intent_task" -> {
                                val intent = Intent(this@LinkProxyActivity,
                                        ListTaskActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }
                            "intent_feedback" -> {
                                val intent = Intent(this@LinkProxyActivity,
                                        FeedbackActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }
                            else -> {}
                        }
                    } else {
                        // SplashScreenActivity reads this key in launchNextScreen to pick the
                        // target, and the query extras travel with it.
                        bundle.putString("intent_type", intentType)
                        val intent = Intent(this@LinkProxyActivity, SplashScreenActivity::class.java)
                        intent.action = Intent.ACTION_MAIN
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        }
        finish()
    }

    /**
     * Scans up to 100 running tasks and returns the base activity class of the first task whose
     * base belongs to this package. Returns null when none matches or the service is not an
     * ActivityManager.
     */
    fun getTopActivityClassName(): String? {
        val manager = App.app.getSystemService(Context.ACTIVITY_SERVICE)
        if (manager is ActivityManager) {
            val tasks = manager.getRunningTasks(100)
            for (info in tasks) {
                if (info.baseActivity.packageName == App.app.packageName) {
                    return info.baseActivity.className
                }
            }
        }
        return null
    }
}
