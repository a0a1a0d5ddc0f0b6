/*
 * Binds an UpdateDialogFragment to its layout. The version and download text views are stored in
 * the fragment, and clicks on the download view reach its onClick through a debouncing listener.
 * unbind clears both fields and the listener, and it can run only once.
 */
package com.xyz.common.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public final class UpdateDialogFragment_ViewBinding implements Unbinder {
    private UpdateDialogFragment target;

    private View downloadView;

    @UiThread
    public UpdateDialogFragment_ViewBinding(final UpdateDialogFragment target, View source) {
        this.target = target;
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionTv'", TextView.class);
        // One lookup serves both the field and the click handler. castView then checks that the
        // found view is a TextView before it is assigned.
        downloadView = Utils.findRequiredView(source, R.id.tv_download, "field 'downloadTv' and method 'onClick'");
        target.downloadTv = Utils.castView(downloadView, R.id.tv_download, "field 'downloadTv'", TextView.class);
        // The debouncing listener ignores repeated clicks in quick succession, so a double tap
        // does not call onClick twice.
        downloadView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClick(v);
                    }
                }
        );
    }

    public void unbind() {
        UpdateDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.versionTv = null;
        target.downloadTv = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
    }
}
