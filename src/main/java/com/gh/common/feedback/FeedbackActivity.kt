/*
 * Hosts a single FeedbackFragment in the view_placeholder container and passes an optional
 * "gameName" intent extra on to it as a fragment argument.
 */
package com.gh.common.feedback

import android.os.Bundle
import android.support.v4.app.Fragment

import com.gh.universalaccelerator.R
import com.gh.universalaccelerator.abs.BaseActivity

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ghost)
        val fragment = FeedbackFragment()
        val gameName = intent.getStringExtra("gameName")
        // Without the extra the arguments stay unset, so the fragment opens its game picker dialog
        // instead.
        if (gameName != null) {
            val bundle = Bundle()
            bundle.putString("gameName", gameName)
            fragment.arguments = bundle
        }
        addFragment(fragment)
    }

    private fun addFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.view_placeholder, fragment)
            .commitAllowingStateLoss()
    }
}
