/*
 * Binds the two header text views of a section row by id from the row's root view, and nulls them
 * on unbind, holding the target only until then.
 */
package com.gh.universalaccelerator.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListAppsAdapter$SectionHolder_ViewBinding implements Unbinder {
    private ListAppsAdapter.SectionHolder target;

    public ListAppsAdapter$SectionHolder_ViewBinding(ListAppsAdapter.SectionHolder target, View source) {
        this.target = target;

        target.tv_head_more = Utils.findRequiredViewAsType(source, R.id.tv_head_more, "field 'tv_head_more'", TextView.class);
        target.tv_head_title = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'tv_head_title'", TextView.class);
    }

    @Override
    public void unbind() {
        ListAppsAdapter.SectionHolder target = this.target;
        // A second unbind throws, because the first one already cleared the stored target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_head_more = null;
        target.tv_head_title = null;
    }
}
