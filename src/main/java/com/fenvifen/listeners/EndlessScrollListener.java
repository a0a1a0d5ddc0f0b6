package com.fenvifen.listeners;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页无限滚动组件
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
}
