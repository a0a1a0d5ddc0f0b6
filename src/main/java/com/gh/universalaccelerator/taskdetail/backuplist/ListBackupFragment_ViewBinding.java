/*
 * Looks up the fragment's list, empty-state panel and home button by id in the inflated root and
 * stores them in its fields. unbind sets them back to null, and a second call throws because the
 * target has already been cleared.
 */
package com.gh.universalaccelerator.taskdetail.backuplist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListBackupFragment_ViewBinding implements Unbinder {
  private ListBackupFragment target;

  public ListBackupFragment_ViewBinding(ListBackupFragment target, View source) {
    this.target = target;

    // The lookup fails at once if the fragment layout has no view with this id or the view has
    // another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_repacking_list, "field 'mRecyclerView'", RecyclerView.class);
    target.ll_emty_option = Utils.findRequiredViewAsType(source, R.id.rl_emty_option, "field 'll_emty_option'", RelativeLayout.class);
    target.tv_go_main = Utils.findRequiredViewAsType(source, R.id.tv_go_main, "field 'tv_go_main'", TextView.class);
  }

  @Override
  public void unbind() {
    ListBackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.ll_emty_option = null;
    target.tv_go_main = null;
  }
}
