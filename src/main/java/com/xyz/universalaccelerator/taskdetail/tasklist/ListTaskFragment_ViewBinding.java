package com.xyz.universalaccelerator.taskdetail.tasklist;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

/**
 * Fills target's fields with views found in source by id; each string names the field being
 * filled.
 */
public class ListTaskFragment_ViewBinding implements Unbinder {
  private ListTaskFragment target;

  @UiThread
  public ListTaskFragment_ViewBinding(ListTaskFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_repacking_list, "field 'mRecyclerView'", RecyclerView.class);
    // The view with id rl_emty_option is stored in the field named ll_emty_option.
    target.ll_emty_option = Utils.findRequiredViewAsType(source, R.id.rl_emty_option, "field 'll_emty_option'", RelativeLayout.class);
    target.tv_go_main = Utils.findRequiredViewAsType(source, R.id.tv_go_main, "field 'tv_go_main'", TextView.class);
  }

  @Override
  public void unbind() {
    ListTaskFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.ll_emty_option = null;
    target.tv_go_main = null;
  }
}
