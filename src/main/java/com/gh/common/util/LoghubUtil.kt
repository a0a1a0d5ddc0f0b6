/*
 * Builds LgLOG records and hands them to LoghubHelper's shared instance for upload. There are
 * three kinds of record: task results, backups and generic game events. Each record carries the
 * event name, game name and package. It also carries meta, which is MetaUtil.getMeta() serialised
 * by GsonUtils, and a timestamp in whole seconds. Task logs add the package begin and finish
 * times, the result and a fixed pkg_type.
 */
package com.gh.common.util

import com.gh.loghub.LgLOG
import com.gh.loghub.LoghubHelper
import com.gh.universalaccelerator.data.TaskInfo

object LoghubUtil {
    @JvmStatic
    fun logUploadEvent(eventType: String,
                       taskinfo: TaskInfo,
                       pkg_result: String,
                       begin_time: String,
                       finish_time: String) {
        LoghubHelper.getInstance().uploadLog(buildTaskLog(eventType, taskinfo, pkg_result, begin_time, finish_time))
    }

    @JvmStatic
    fun logBackup(gameName: String,
                  packageName: String) {
        // Milliseconds are divided down to seconds and narrowed to Int, e.g. 12,345 ms gives 12.
        // The same value is used for the LgLOG constructor and the timestamp field, so the two
        // always agree.
        val timestamp = ((System.currentTimeMillis() / 1000).toInt())
        var log = LgLOG(timestamp)
        log.PutContent("event", "backup")
        log.PutContent("meta", GsonUtils.toJson(MetaUtil.getMeta()))
        log.PutContent("game_name", gameName)
        log.PutContent("game_package", packageName)
        log.PutContent("timestamp", timestamp.toString())
        LoghubHelper.getInstance().uploadLog(log)
    }

    @JvmStatic
    fun logEvent(eventType: String,
                 gameName: String,
                 packageName: String) {
        LoghubHelper.getInstance().uploadLog(buildEventLog(eventType, gameName, packageName));
    }

    /**
     * The begin and finish times are stored exactly as the caller passes them, with no conversion.
     */
    private fun buildTaskLog(eventType: String, taskinfo: TaskInfo, pkg_result: String, begin_time: String, finish_time: String): LgLOG {
        val timestamp = ((System.currentTimeMillis() / 1000).toInt())
        var log = LgLOG(timestamp)
        log.PutContent("event", eventType)
        log.PutContent("meta", GsonUtils.toJson(MetaUtil.getMeta()))
        log.PutContent("game_name", taskinfo.name)
        log.PutContent("game_package", taskinfo.packageName)
        log.PutContent("timestamp", "" + timestamp)
        log.PutContent("pkg_begin_ts", begin_time)
        log.PutContent("pkg_finished_ts", finish_time)
        log.PutContent("pkg_result", pkg_result)
        // Every task log gets pkg_type "5", whatever the event type.
        log.PutContent("pkg_type", 5.toString())
        return log
    }

    private fun buildEventLog(eventType: String, gameName: String, packageName: String): LgLOG {
        val timestamp = ((System.currentTimeMillis() / 1000).toInt())
        var log = LgLOG(timestamp)
        log.PutContent("event", eventType)
        log.PutContent("game_name", gameName)
        log.PutContent("game_package", packageName)
        log.PutContent("meta", GsonUtils.toJson(MetaUtil.getMeta()))
        log.PutContent("timestamp", timestamp.toString())
        return log
    }
}
