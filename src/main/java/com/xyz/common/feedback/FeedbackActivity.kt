/*
 * Hosts the feedback screen. onCreate inflates a container layout and places a FeedbackFragment in
 * it, passing an optional gameName extra on as the fragment's argument.
 */
package com.xyz.common.feedback

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gh.universalaccelerator.R
import com.xyz.universalaccelerator.abs.BaseActivity

/***
 *@描述：意见反馈
 */
class FeedbackActivity : BaseActivity() {

    private fun showFragment(fragment: Fragment) {
        // commitAllowingStateLoss lets the replace run even after state has been saved, at the
        // cost that the change may be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.view_placeholder, fragment).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ghost)
        val feedbackFragment = FeedbackFragment()
        val gameName = intent.getStringExtra("gameName")
        if (gameName != null) {
            val bundle = Bundle()
            bundle.putString("gameName", gameName)
            feedbackFragment.arguments = bundle
        }
        showFragment(feedbackFragment)
    }
}
