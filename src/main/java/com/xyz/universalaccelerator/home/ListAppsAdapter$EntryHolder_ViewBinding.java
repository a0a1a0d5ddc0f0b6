/*
 * Looks up the five views of a local-app row inside the given row view and stores them in the
 * fields of ListAppsAdapter.EntryHolder. unbind later clears those fields, and it can run only
 * once per binding.
 */
package com.xyz.universalaccelerator.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListAppsAdapter$EntryHolder_ViewBinding implements Unbinder {
    private ListAppsAdapter.EntryHolder target;

    @UiThread
    public ListAppsAdapter$EntryHolder_ViewBinding(ListAppsAdapter.EntryHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is absent from the layout or
        // the view has another type, so a layout mismatch shows up as soon as the row is built.
        target.iv_game_icon = Utils.findRequiredViewAsType(source, R.id.iv_game_icon, "field 'iv_game_icon'", ImageView.class);
        target.tv_game_name = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tv_game_name'", TextView.class);
        target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_size'", TextView.class);
        // The button field takes the view with id tv_download_btn, whose name differs from the
        // field's own name.
        target.tv_task_btn = Utils.findRequiredViewAsType(source, R.id.tv_download_btn, "field 'tv_task_btn'", TextView.class);
        target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    }

    @Override
    public void unbind() {
        ListAppsAdapter.EntryHolder target = this.target;
        // target is cleared before the fields, so a second unbind call reaches this check and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_game_icon = null;
        target.tv_game_name = null;
        target.tv_size = null;
        target.tv_task_btn = null;
        target.tv_desc = null;
    }
}
