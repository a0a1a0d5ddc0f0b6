/*
 * Shared executors: one background thread that runs tasks one at a time in submission order, and
 * an executor that posts tasks to the Android main looper.
 */
package com.xyz.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutor {
    @JvmStatic
    val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmStatic
    val mainThreadExecutor = MainThreadExecutor()

    /**
     * Tasks are queued on the main thread's message queue, so a call from the main thread still
     * runs later, not inline.
     */
    class MainThreadExecutor : Executor {
        private val handler: Handler = Handler(Looper.getMainLooper())

        fun postDelayed(command: Runnable, delay: Long) {
            handler.postDelayed(command, delay)
        }

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

}
