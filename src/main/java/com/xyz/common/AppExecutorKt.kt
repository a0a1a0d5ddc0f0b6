/*
 * Top-level helpers that run lambdas on their own single background thread or via a main-thread
 * executor; this thread is separate from the one in AppExecutor.
 */
@file:JvmName("AppExecutorKt")

package com.xyz.common

import com.fenvifen.rdownload.MainThreadExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
private val mainThreadExecutor = MainThreadExecutor()

fun executeOnBackground(f: () -> Unit) {
    singleThreadExecutor.execute {
        f()
    }
}

fun executeOnMainThread(f: () -> Unit) {
    mainThreadExecutor.execute {
        f()
    }
}
