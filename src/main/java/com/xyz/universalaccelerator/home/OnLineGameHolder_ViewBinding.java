/*
 * Finds the eight views of an online-app row, including the speed label, progress bar and delete
 * icon, and stores them in the fields of OnLineGameHolder. unbind reverses this and throws if the
 * bindings were already cleared, since the first call sets the held target to null.
 */
package com.xyz.universalaccelerator.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public final class OnLineGameHolder_ViewBinding implements Unbinder {
  private OnLineGameHolder target;

  @UiThread
  public OnLineGameHolder_ViewBinding(OnLineGameHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the row layout lacks the id or holds a
    // view of another type.
    target.iv_game_icon = Utils.findRequiredViewAsType(source, R.id.iv_game_icon, "field 'iv_game_icon'", ImageView.class);
    target.tv_game_name = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tv_game_name'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_size'", TextView.class);
    target.tv_speed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tv_speed'", TextView.class);
    // The button field is taken from id tv_download_btn, the same id the local rows use, which
    // fits both holders inflating the same row layout in ListAppsAdapter.
    target.tv_task_btn = Utils.findRequiredViewAsType(source, R.id.tv_download_btn, "field 'tv_task_btn'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    // The delete icon and progress bar must also exist in that shared layout, or binding this
    // holder fails.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    OnLineGameHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_game_icon = null;
    target.tv_game_name = null;
    target.tv_desc = null;
    target.tv_size = null;
    target.tv_speed = null;
    target.tv_task_btn = null;
    target.progressBar = null;
    target.ivDelete = null;
  }
}
