/*
 * Single-method callback for a back-key press that returns a boolean to its caller.
 */
package com.fenvifen.listeners;

/**
 * 实体返回键监听
 */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
