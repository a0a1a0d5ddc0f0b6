/*
 * Looks up the six child views of one backup list row by id, checks that each has the expected
 * widget type, and stores them in the row holder's fields. unbind later clears those fields so the
 * holder no longer references the row's views.
 */
package com.xyz.universalaccelerator.taskdetail.backuplist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListBackupAdapter$ItemHolder_ViewBinding implements Unbinder {
    private ListBackupAdapter.ItemHolder target;

    @UiThread
    public ListBackupAdapter$ItemHolder_ViewBinding(ListBackupAdapter.ItemHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent from the row or the view is of a
        // different class. The quoted field name is used only in that error message.
        target.iv_backup_game_icon = Utils.findRequiredViewAsType(source, R.id.iv_backup_game_icon, "field 'iv_backup_game_icon'", ImageView.class);
        target.tv_repack_game_name = Utils.findRequiredViewAsType(source, R.id.tv_repack_game_name, "field 'tv_repack_game_name'", TextView.class);
        target.tv_backup_path = Utils.findRequiredViewAsType(source, R.id.tv_backup_path, "field 'tv_backup_path'", TextView.class);
        target.tv_backup_info = Utils.findRequiredViewAsType(source, R.id.tv_backup_info, "field 'tv_backup_info'", TextView.class);
        target.iv_backup_delete = Utils.findRequiredViewAsType(source, R.id.iv_backup_delete, "field 'iv_backup_delete'", ImageView.class);
        target.tv_install_btn = Utils.findRequiredViewAsType(source, R.id.tv_install_btn, "field 'tv_install_btn'", TextView.class);
    }

    @Override
    public void unbind() {
        ListBackupAdapter.ItemHolder target = this.target;
        // A second unbind call returns here because target was nulled by the first.
        if (target == null) {
            return;
        }
        this.target = null;
        target.iv_backup_game_icon = null;
        target.tv_repack_game_name = null;
        target.tv_backup_path = null;
        target.tv_backup_info = null;
        target.iv_backup_delete = null;
        target.tv_install_btn = null;
    }
}
