/*
 * Fills the five view fields of a list-row holder by looking each one up by id in the row's root
 * view, and clears them again on unbind. The tv_task_btn field is bound to the tv_download_btn id.
 * A lookup that finds no view, or a view of the wrong type, fails while the binding is being
 * constructed.
 */
package com.gh.universalaccelerator.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListAppsAdapter$EntryHolder_ViewBinding implements Unbinder {
    private ListAppsAdapter.EntryHolder target;

    public ListAppsAdapter$EntryHolder_ViewBinding(ListAppsAdapter.EntryHolder target, View source) {
        this.target = target;

        target.iv_game_icon = Utils.findRequiredViewAsType(source, R.id.iv_game_icon, "field 'iv_game_icon'", ImageView.class);
        target.tv_game_name = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tv_game_name'", TextView.class);
        target.tv_game_des = Utils.findRequiredViewAsType(source, R.id.tv_game_des, "field 'tv_game_des'", TextView.class);
        target.tv_task_btn = Utils.findRequiredViewAsType(source, R.id.tv_download_btn, "field 'tv_task_btn'", TextView.class);
        target.tv_main_tag = Utils.findRequiredViewAsType(source, R.id.tv_main_tag, "field 'tv_main_tag'", TextView.class);
    }

    @Override
    public void unbind() {
        ListAppsAdapter.EntryHolder target = this.target;
        // The target is dropped before its fields are cleared, so unbind works once per binding
        // and any second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_game_icon = null;
        target.tv_game_name = null;
        target.tv_game_des = null;
        target.tv_task_btn = null;
        target.tv_main_tag = null;
    }
}
