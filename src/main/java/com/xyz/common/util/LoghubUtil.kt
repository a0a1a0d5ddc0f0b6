/*
 * Builds LgLOG records and hands them to the LoghubHelper singleton. Each record is stamped with
 * the current Unix time in seconds. Every record carries event, meta, game name, package and
 * timestamp as strings. logTaskEvent adds package begin and finish times, a result and a fixed
 * pkg_type. logBackup fixes the event to backup. Within each record, the LgLOG constructor and the
 * timestamp field get the same seconds value, so they always match.
 */
package com.xyz.common.util

import com.gh.loghub.LgLOG
import com.gh.loghub.LoghubHelper
import com.xyz.universalaccelerator.data.TaskInfo

object LoghubUtil {
    @JvmStatic
    fun logTaskEvent(
        eventType: String,
        taskinfo: TaskInfo,
        pkg_result: String,
        begin_time: String,
        finish_time: String
    ) {
        val log = buildTaskLog(eventType, taskinfo, pkg_result, begin_time, finish_time)
        LoghubHelper.getInstance().send(log)
    }

    @JvmStatic
    fun logBackup(gameName: String, packageName: String) {
        // Integer division drops the milliseconds; for example, 1,700,000,123,456 ms becomes
        // 1,700,000,123 seconds, which fits an Int.
        val timestamp = (System.currentTimeMillis() / 1000).toInt()
        val logGroup = LgLOG(timestamp)
        logGroup.put("event", "backup")
        // meta is serialised on each call, so it reflects MetaUtil.getMeta() at send time.
        logGroup.put("meta", GsonUtils.toJson(MetaUtil.getMeta()))
        logGroup.put("game_name", gameName)
        logGroup.put("game_package", packageName)
        logGroup.put("timestamp", timestamp.toString())
        LoghubHelper.getInstance().send(logGroup)

    }

    @JvmStatic
    fun logEvent(eventType: String, gameName: String, packageName: String) {
        val log = buildEventLog(eventType, gameName, packageName)
        LoghubHelper.getInstance().send(log)
    }

    private fun buildTaskLog(
        eventType: String,
        taskinfo: TaskInfo,
        pkg_result: String,
        begin_time: String,
        finish_time: String
    ): LgLOG {
        val timestamp = (System.currentTimeMillis() / 1000).toInt()
        val log = LgLOG(timestamp)
        log.put("event", eventType)
        log.put("meta", GsonUtils.toJson(MetaUtil.getMeta()))
        log.put("game_name", taskinfo.name)
        log.put("game_package", taskinfo.packageName)
        log.put("timestamp", timestamp.toString())
        // Begin and finish times pass through as caller-formatted strings and are not parsed here.
        log.put("pkg_begin_ts", begin_time)
        log.put("pkg_finished_ts", finish_time)
        log.put("pkg_result", pkg_result)
        // pkg_type is always the string "5" for task records.
        log.put("pkg_type", 5.toString())
        return log
    }

    /**
     * Holds the same fields as logBackup, but the event type comes from the caller.
     */
    private fun buildEventLog(eventType: String, gameName: String, packageName: String): LgLOG {
        val timestamp = (System.currentTimeMillis() / 1000).toInt()
        val log = LgLOG(timestamp)
        log.put("event", eventType)
        log.put("game_name", gameName)
        log.put("game_package", packageName)
        log.put("meta", GsonUtils.toJson(MetaUtil.getMeta()))
        log.put("timestamp", timestamp.toString())
        return log
    }
}
