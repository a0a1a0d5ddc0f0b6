/*
 * Connects ListTaskAdapter.ItemHolder's seven view fields to the views of an inflated row, and
 * clears them again when the binding is dropped. The constructor looks up each view by id in the
 * row and assigns it to the matching holder field. unbind nulls those same fields, and it may run
 * only once per binding, since a second call finds target already null and throws.
 */
package com.xyz.universalaccelerator.taskdetail.tasklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

/**
 * 清单列表项ViewHolder视图绑定
 * 功能描述：提供清单列表项布局控件的自动绑定功能，包括图标、文本、按钮和进度条
 */
public class ListTaskAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets it to null, which marks the binding as cleared.
   */
  private ListTaskAdapter.ItemHolder target;

  @UiThread
  public ListTaskAdapter$ItemHolder_ViewBinding(ListTaskAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view is not of the given
    // class, and the quoted text names the holder field in that error. Field names differ from
    // ids, e.g. iv_repack_game_icon takes R.id.iv_game_icon.
    target.iv_repack_game_icon = Utils.findRequiredViewAsType(source, R.id.iv_game_icon, "field 'iv_repack_game_icon'", ImageView.class);
    target.tv_repack_game_name = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tv_repack_game_name'", TextView.class);
    target.tv_repack_task_info = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_repack_task_info'", TextView.class);
    target.tv_install_btn = Utils.findRequiredViewAsType(source, R.id.tv_download_btn, "field 'tv_install_btn'", TextView.class);
    target.iv_repack_task_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_repack_task_delete'", ImageView.class);
    target.pb_repack_progress = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'pb_repack_progress'", ProgressBar.class);

    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListTaskAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_repack_game_icon = null;
    target.tv_repack_game_name = null;
    target.tv_repack_task_info = null;
    target.tv_install_btn = null;
    target.iv_repack_task_delete = null;
    target.pb_repack_progress = null;

    target.tv_desc = null;
  }
}
