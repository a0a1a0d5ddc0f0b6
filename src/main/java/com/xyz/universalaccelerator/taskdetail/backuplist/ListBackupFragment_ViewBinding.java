/*
 * Fills the backup list fragment's RecyclerView, empty-state layout and "go main" text view from
 * its root view by id and type check. unbind later nulls the fields so the fragment stops
 * referencing the destroyed view tree.
 */
package com.xyz.universalaccelerator.taskdetail.backuplist;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListBackupFragment_ViewBinding implements Unbinder {
    private ListBackupFragment target;

    @UiThread
    public ListBackupFragment_ViewBinding(ListBackupFragment target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_repacking_list, "field 'mRecyclerView'", RecyclerView.class);
        // The field ll_emty_option is bound from the view whose id is rl_emty_option.
        target.ll_emty_option = Utils.findRequiredViewAsType(source, R.id.rl_emty_option, "field 'll_emty_option'", RelativeLayout.class);
        target.tv_go_main = Utils.findRequiredViewAsType(source, R.id.tv_go_main, "field 'tv_go_main'", TextView.class);
    }

    @Override
    public void unbind() {
        ListBackupFragment target = this.target;
        // A repeated unbind returns here because target was cleared the first time.
        if (target == null) {
            return;
        }
        this.target = null;
        target.mRecyclerView = null;
        target.ll_emty_option = null;
        target.tv_go_main = null;
    }
}
