package com.xyz.common.feedback;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public final class FeedbackPicAdapter$FeedbackPicViewHolder_ViewBinding implements Unbinder {
    private FeedbackPicAdapter.FeedbackPicViewHolder target;

    @UiThread
    public FeedbackPicAdapter$FeedbackPicViewHolder_ViewBinding(FeedbackPicAdapter.FeedbackPicViewHolder target, View source) {
        this.target = target;
        target.icon = Utils.findRequiredViewAsType(source, R.id.pic_item_icon, "field 'icon'", ImageView.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.pic_item_delate, "field 'delete'", ImageView.class);
    }

    @Override
    public void unbind() {
        FeedbackPicAdapter.FeedbackPicViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.delete = null;
    }
}
