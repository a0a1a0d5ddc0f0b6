package com.xyz.universalaccelerator.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

/**
 * OnLineGameHolder is inflated from main_list_item, the same layout as EntryHolder. That layout
 * must therefore also carry tv_speed, progressbar and iv_delete, which EntryHolder never reads.
 */
public final class OnLineGameHolder_ViewBinding implements Unbinder {
  private OnLineGameHolder target;

  @UiThread
  public OnLineGameHolder_ViewBinding(OnLineGameHolder target, View source) {
    this.target = target;

    target.iv_game_icon = Utils.a(source, R.id.iv_game_icon, "field 'iv_game_icon'", ImageView.class);
    target.tv_game_name = Utils.a(source, R.id.tv_game_name, "field 'tv_game_name'", TextView.class);
    target.tv_desc = Utils.a(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_size = Utils.a(source, R.id.tv_size, "field 'tv_size'", TextView.class);
    target.tv_speed = Utils.a(source, R.id.tv_speed, "field 'tv_speed'", TextView.class);
    // As in EntryHolder, the field tv_task_btn comes from the view with id tv_download_btn.
    target.tv_task_btn = Utils.a(source, R.id.tv_download_btn, "field 'tv_task_btn'", TextView.class);
    target.progressBar = Utils.a(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.ivDelete = Utils.a(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
  }

}
