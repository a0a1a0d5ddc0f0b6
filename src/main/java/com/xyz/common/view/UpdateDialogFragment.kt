/*
 * Shows a dialog that announces a newer version and passes the download tap to a listener supplied
 * by the caller. Instances must come from getInstance, which stores the upgrade data and the
 * listener as plain fields rather than in fragment arguments. onCreateView inflates the layout.
 * onViewCreated then binds the views and the click handler through ButterKnife and fills in the
 * version label.
 */
package com.xyz.common.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.gh.universalaccelerator.R
import com.fenvifen.dialog.BaseDialogFragment
import com.xyz.universalaccelerator.entity.Upgrade

class UpdateDialogFragment : BaseDialogFragment() {

    private var mUpdateInfo: Upgrade = Upgrade()
    private lateinit var mUpdateClickListener: View.OnClickListener
    @BindView(R.id.tv_version)
    lateinit var versionTv: TextView
    @BindView(R.id.tv_download)
    lateinit var downloadTv: TextView

    companion object {

        fun getInstance(
            updateInfo: Upgrade,
            updateClickListener: View.OnClickListener
        ): UpdateDialogFragment {
            val updateDialogFragment = UpdateDialogFragment()
            updateDialogFragment.mUpdateInfo = updateInfo
            updateDialogFragment.mUpdateClickListener = updateClickListener
            return updateDialogFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation, process restore), it has neither the update info nor
        // the listener: it closes, and the recreated screen asks for the upgrade and shows a new one.
        if (!::mUpdateClickListener.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_update, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        // For an upgrade with version "2.3" the label reads 发现新版本 V2.3.
        versionTv.text = "发现新版本 V${mUpdateInfo.version}"
    }

    @OnClick(R.id.tv_download)
    fun onClick(v: View) {
        // Only the download view is bound to this handler, so the id check matters only for direct
        // calls.
        if (v.id == R.id.tv_download) {
            mUpdateClickListener.onClick(v)
        }
    }
}
