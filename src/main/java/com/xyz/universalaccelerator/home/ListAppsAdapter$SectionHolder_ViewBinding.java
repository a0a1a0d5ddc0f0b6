/*
 * Finds the title TextView of a section header row and stores it in ListAppsAdapter.SectionHolder.
 * unbind clears that field and throws if called a second time, because the first call sets the
 * held target to null.
 */
package com.xyz.universalaccelerator.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListAppsAdapter$SectionHolder_ViewBinding implements Unbinder {
    private ListAppsAdapter.SectionHolder target;

    @UiThread
    public ListAppsAdapter$SectionHolder_ViewBinding(ListAppsAdapter.SectionHolder target, View source) {
        this.target = target;

        target.tv_head_title = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'tv_head_title'", TextView.class);
    }

    @Override
    public void unbind() {
        ListAppsAdapter.SectionHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_head_title = null;
    }
}
