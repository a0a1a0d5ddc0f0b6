/*
 * Connects HomeActivity's view fields to its layout and later detaches them. The constructor looks
 * up each id in the given root view and assigns the result to the matching field, and unbind
 * clears the same fields once.
 */
package com.xyz.universalaccelerator.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null.
   */
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field given here when the id is missing from
    // the layout or the view has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_apps_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mRedPointView = Utils.findRequiredViewAsType(source, R.id.tv_numredpoint, "field 'mRedPointView'", TextView.class);
    target.iv_go_repack = Utils.findRequiredViewAsType(source, R.id.iv_go_repack, "field 'iv_go_repack'", ImageView.class);
    target.rl_toolbar_tasks = Utils.findRequiredViewAsType(source, R.id.rl_toolbar_tasks, "field 'rl_toolbar_tasks'", RelativeLayout.class);
    target.rl_emty_option = Utils.findRequiredViewAsType(source, R.id.rl_emty_option, "field 'rl_emty_option'", LinearLayout.class);
    target.tv_emty_msg = Utils.findRequiredViewAsType(source, R.id.tv_emty_msg, "field 'tv_emty_msg'", TextView.class);
    // The field is a plain View, so no type cast is needed.
    target.rl_feedback = Utils.findRequiredView(source, R.id.rl_feedback, "field 'rl_feedback'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTv_head_title = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'mTv_head_title'", TextView.class);
    target.mReplace_title = Utils.findRequiredViewAsType(source, R.id.place_title, "field 'mReplace_title'", LinearLayout.class);
    target.mJoinInQQGroupTv = Utils.findRequiredViewAsType(source, R.id.tv_join_qq_group, "field 'mJoinInQQGroupTv'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the activity from holding views of a layout it no longer
    // uses.
    target.mRecyclerView = null;
    target.mRedPointView = null;
    target.iv_go_repack = null;
    target.rl_toolbar_tasks = null;
    target.rl_emty_option = null;
    target.tv_emty_msg = null;
    target.rl_feedback = null;
    target.mRefreshLayout = null;
    target.mProgressBar = null;
    target.mTv_head_title = null;
    target.mReplace_title = null;
    target.mJoinInQQGroupTv = null;
  }
}
