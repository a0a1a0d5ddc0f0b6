/*
 * Base fragment that inflates a subclass's layout once, binds ButterKnife views to it, and reuses
 * that same view each time onCreateView is called.
 */
package com.xyz.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife

abstract class BaseFragment : Fragment() {
    protected abstract fun getLayoutId(): Int
    private var rootView: View? = null

    protected fun goBack() {
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated and bound only on the first call, so later view recreations keep
        // the old view and its bindings rather than creating fresh ones.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            ButterKnife.bind(this, rootView as View)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
