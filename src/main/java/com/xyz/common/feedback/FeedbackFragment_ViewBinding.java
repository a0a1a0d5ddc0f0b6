/*
 * Connects a FeedbackFragment to its layout. The constructor finds five required views in the
 * source view and stores them in the fragment's fields, then sets a long-click listener on the
 * title view that passes events to the fragment's onLongClick. unbind undoes this once: it nulls
 * those fields and removes the listener, so the fragment keeps no view references afterwards.
 */
package com.xyz.common.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public final class FeedbackFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the bindings as cleared, so a second unbind call
     * throws.
     */
    private FeedbackFragment target;

    /**
     * Kept only so that unbind can remove the long-click listener set on it.
     */
    private View titleView;

    @UiThread
    public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
        this.target = target;
        target.contentEt = Utils.findRequiredViewAsType(source, R.id.fragment_feedback_et_content_description, "field 'contentEt'", EditText.class);
        target.contactEt=Utils.findRequiredViewAsType(source,R.id.fragment_feedback_et_contact,"field 'contactEt'",EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.data_analysis_tv, "field 'versionTv'", TextView.class);
        target.chooseGameTv = Utils.findRequiredViewAsType(source, R.id.fragment_feedback_choose_game_tv, "field 'chooseGameTv'", TextView.class);
        // findRequiredView throws if the id is missing, and the description names the method so
        // the error points at what needed the view.
        this.titleView = Utils.findRequiredView(source, R.id.tv_title, "method 'onLongClick'");
        this.titleView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The fragment's return value decides whether the long click is consumed.
                        return target.onLongClick(v);
                    }
                }
        );
    }

    @Override
    public void unbind() {
        FeedbackFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentEt = null;
        target.contactEt = null;
        target.toolbar = null;
        target.versionTv = null;
        target.chooseGameTv = null;

        titleView.setOnLongClickListener(null);
        titleView = null;
    }
}
