package com.fenvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter that keeps its context and an inflater for its rows.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context mContext;
    protected final LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }
}
