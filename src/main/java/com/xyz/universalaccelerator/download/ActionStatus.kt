/*
 * Names the actions a download request can ask for, from starting to pausing, resuming and
 * restarting.
 */
package com.xyz.universalaccelerator.download

enum class ActionStatus {
    download,
    pause,
    cancel,
    resume,
    waitWiFi,
    resumeWaiting,
    restart


}
