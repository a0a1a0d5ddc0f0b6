/*
 * Fills the fragment's list, empty-state and home-link view fields from its inflated layout and
 * clears them on unbind; all three views must exist with the expected classes.
 */
package com.gh.universalaccelerator.taskdetail.tasklist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListTaskFragment_ViewBinding implements Unbinder {
  private ListTaskFragment target;

  /**
   * Runs from ButterKnife.bind in onCreateView, so these fields are set before onViewCreated uses
   * them.
   */
  public ListTaskFragment_ViewBinding(ListTaskFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_repacking_list, "field 'mRecyclerView'", RecyclerView.class);
    target.ll_emty_option = Utils.findRequiredViewAsType(source, R.id.rl_emty_option, "field 'll_emty_option'", RelativeLayout.class);
    target.tv_go_main = Utils.findRequiredViewAsType(source, R.id.tv_go_main, "field 'tv_go_main'", TextView.class);
  }

  @Override
  public void unbind() {
    ListTaskFragment target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.ll_emty_option = null;
    target.tv_go_main = null;
  }
}
