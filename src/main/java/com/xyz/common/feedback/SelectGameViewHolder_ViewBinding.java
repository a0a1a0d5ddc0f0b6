/*
 * Fills and clears the two view fields of a SelectGameViewHolder. The constructor finds both by id
 * in the row view, and unbind sets them back to null.
 */
package com.xyz.common.feedback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gh.universalaccelerator.R;

public class SelectGameViewHolder_ViewBinding implements Unbinder {
    private SelectGameViewHolder target;

    @UiThread
    public SelectGameViewHolder_ViewBinding(SelectGameViewHolder target, View view) {
        this.target = target;
        target.gameIcon = Utils.findRequiredViewAsType(view, R.id.game_icon, "field 'gameIcon'", ImageView.class);
        target.gameName = Utils.findRequiredViewAsType(view, R.id.game_name, "field 'gameName'", TextView.class);
    }

    @Override
    public void unbind() {
        SelectGameViewHolder target = this.target;
        // unbind works only once: target is nulled just below, so any later call ends here and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gameIcon = null;
        target.gameName = null;
    }
}
