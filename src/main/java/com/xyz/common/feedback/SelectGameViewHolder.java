/*
 * Row holder for a RecyclerView list of games. The constructor binds the icon and name fields from
 * the item view, so both can be used right after construction.
 */
package com.xyz.common.feedback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;

public class SelectGameViewHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.game_icon)
    public ImageView gameIcon;
    @BindView(R.id.game_name)
    public TextView gameName;

    public SelectGameViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

}
