package com.gh.common.view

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
import com.gh.universalaccelerator.entity.Upgrade
import com.fenvifen.dialog.BaseDialogFragment

/**
 * Create through getInstance. The listener is lateinit and set only there, so one recreated by the
 * system closes at once.
 */
class UpdateDialogFragment : BaseDialogFragment() {

    /**
     * A default Upgrade shows until getInstance replaces it.
     */
    private var mUpdateInfo: Upgrade = Upgrade()

    private lateinit var mUpdateClickListener: View.OnClickListener

    @BindView(R.id.tv_version)
    lateinit var versionTv: TextView

    @BindView(R.id.tv_download)
    lateinit var downloadTv: TextView

    @OnClick(R.id.tv_download)
    fun onClick(view: View) {
        when (view.id) {
            R.id.tv_download -> {
                mUpdateClickListener.onClick(view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation, process restore), it has neither the update info nor
        // the listener; the recreated screen asks for the upgrade and shows a new one.
        if (!::mUpdateClickListener.isInitialized) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_update, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding must happen before the bound views are touched below.
        ButterKnife.bind(this, view)

        versionTv.text = "发现新版本 V${mUpdateInfo.version}"
    }

    companion object {
        fun getInstance(updateInfo: Upgrade, updateClickListener: View.OnClickListener): UpdateDialogFragment {
            val dialog = UpdateDialogFragment()
            dialog.mUpdateInfo = updateInfo
            dialog.mUpdateClickListener = updateClickListener
            return dialog
        }
    }
}
