/*
 * Assigns TitleHolder's single title TextView from an inflated section row and clears it again in
 * unbind. The lookup fails when the row has no R.id.tv_head_title, and unbind may run only once,
 * since a second call finds target already null and throws.
 */
package com.xyz.universalaccelerator.taskdetail.tasklist;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

/**
 * 清单列表标题ViewHolder视图绑定
 * 功能描述：提供清单列表标题布局控件的自动绑定功能，包括标题文本显示
 */
public class ListTaskAdapter$TitleHolder_ViewBinding implements Unbinder {
  private ListTaskAdapter.TitleHolder target;

  @UiThread
  public ListTaskAdapter$TitleHolder_ViewBinding(ListTaskAdapter.TitleHolder target, View source) {
    this.target = target;

    target.tv_head_title = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'tv_head_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListTaskAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_head_title = null;
  }
}
