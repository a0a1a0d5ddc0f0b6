/*
 * Looks up the six views of one backup list row by id in the row view and stores them in an
 * ItemHolder's fields, so the adapter can fill them without searching the layout again. The
 * constructor does all the binding, and unbind hands the fields back as null.
 */
package com.gh.universalaccelerator.taskdetail.backuplist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListBackupAdapter$ItemHolder_ViewBinding implements Unbinder {
  private ListBackupAdapter.ItemHolder target;

  public ListBackupAdapter$ItemHolder_ViewBinding(ListBackupAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the row layout has no view with that id, or if the view there
    // is not of the requested type.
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
    // The target is cleared before the fields are, so a second call to unbind meets a null target
    // and throws instead of quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_backup_game_icon = null;
    target.tv_repack_game_name = null;
    target.tv_backup_path = null;
    target.tv_backup_info = null;
    target.iv_backup_delete = null;
    target.tv_install_btn = null;
  }
}
