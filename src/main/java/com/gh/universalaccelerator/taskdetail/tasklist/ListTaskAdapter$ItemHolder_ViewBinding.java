/*
 * Fills the six view fields of a task row holder from its inflated layout and empties them again
 * on unbind. The constructor looks up every view by resource id at once and checks its class, so
 * the row layout must contain all six. unbind may run only once per binding.
 */
package com.gh.universalaccelerator.taskdetail.tasklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListTaskAdapter$ItemHolder_ViewBinding implements Unbinder {
  private ListTaskAdapter.ItemHolder target;

  /**
   * Each lookup throws an exception naming the field from its description string when the id is
   * absent from source or the view has another class.
   */
  public ListTaskAdapter$ItemHolder_ViewBinding(ListTaskAdapter.ItemHolder target, View source) {
    this.target = target;

    target.iv_repack_game_icon = Utils.findRequiredViewAsType(source, R.id.iv_repack_game_icon, "field 'iv_repack_game_icon'", ImageView.class);
    target.tv_repack_game_name = Utils.findRequiredViewAsType(source, R.id.tv_repack_game_name, "field 'tv_repack_game_name'", TextView.class);
    target.tv_repack_task_info = Utils.findRequiredViewAsType(source, R.id.tv_repack_task_info, "field 'tv_repack_task_info'", TextView.class);
    target.tv_install_btn = Utils.findRequiredViewAsType(source, R.id.tv_install_btn, "field 'tv_install_btn'", TextView.class);
    target.iv_repack_task_delete = Utils.findRequiredViewAsType(source, R.id.iv_repack_task_delete, "field 'iv_repack_task_delete'", ImageView.class);
    target.pb_repack_progress = Utils.findRequiredViewAsType(source, R.id.pb_repack_progress, "field 'pb_repack_progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ListTaskAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields are nulled makes any later unbind throw instead of
    // repeating the work.
    this.target = null;

    target.iv_repack_game_icon = null;
    target.tv_repack_game_name = null;
    target.tv_repack_task_info = null;
    target.tv_install_btn = null;
    target.iv_repack_task_delete = null;
    target.pb_repack_progress = null;
  }
}
