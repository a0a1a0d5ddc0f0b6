package com.xyz.common.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

/**
 * Sets the fragment's view fields and the title long-click from the given source view. The target
 * is captured so the listener can call into it.
 */
public final class FeedbackFragment_ViewBinding implements Unbinder {
    private FeedbackFragment target;

    private View titleView;

    @UiThread
    public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
        this.target = target;
        target.contentEt = Utils.a(source, R.id.ed_feedback_content, "field 'contentEt'", EditText.class);
        target.contactEt=Utils.a(source,R.id.ed_feedback_contact_address,"field 'contactEt'",EditText.class);
        target.toolbar = Utils.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.versionTv = Utils.a(source, R.id.tv_version, "field 'versionTv'", TextView.class);
        target.chooseGameTv = Utils.a(source, R.id.tv_choose_game, "field 'chooseGameTv'", TextView.class);
        this.titleView = Utils.a(source, R.id.tv_title, "method 'onLongClick'");
        // The fragment's return value is passed straight back, so returning true there consumes
        // the long press.
        this.titleView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return target.onLongClick(v);
                    }
                }
        );
    }
}
