/*
 * Fills the title and "more" text fields of a section header holder from its layout and clears
 * them on unbind; both views must exist as TextViews, and unbind works only once.
 */
package com.gh.universalaccelerator.taskdetail.tasklist;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListTaskAdapter$TitleHolder_ViewBinding implements Unbinder {
  private ListTaskAdapter.TitleHolder target;

  public ListTaskAdapter$TitleHolder_ViewBinding(ListTaskAdapter.TitleHolder target, View source) {
    this.target = target;

    target.tv_head_more = Utils.findRequiredViewAsType(source, R.id.tv_head_more, "field 'tv_head_more'", TextView.class);
    target.tv_head_title = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'tv_head_title'", TextView.class);
  }

  @Override
  public void unbind() {
    ListTaskAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target marks this binding as spent, so a second unbind throws above.
    this.target = null;

    target.tv_head_more = null;
    target.tv_head_title = null;
  }
}
