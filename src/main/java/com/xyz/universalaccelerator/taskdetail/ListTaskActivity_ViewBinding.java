/*
 * Binds ListTaskActivity's three view fields to the views with matching ids under the given root,
 * and clears them on unbind. findRequiredViewAsType throws an exception naming the field when a
 * view is missing or has another type. unbind drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.xyz.universalaccelerator.taskdetail;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class ListTaskActivity_ViewBinding implements Unbinder {
    private ListTaskActivity target;

    public ListTaskActivity_ViewBinding(ListTaskActivity target, View source) {
        this.target = target;
        target.rl_actionbar_back = Utils.findRequiredViewAsType(source, R.id.rl_actionbar_back, "field 'rl_actionbar_back'", RelativeLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ListTaskActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_actionbar_back = null;
        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
