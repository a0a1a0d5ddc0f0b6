/*
 * Returns Glide's request manager for a context as GlideRequests, throwing ClassCastException if
 * it is any other type.
 */
package com.xyz.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
