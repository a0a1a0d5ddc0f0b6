/*
 * Carries one download request: which Apk it targets, whether it is an update, and which
 * ActionStatus to apply.
 */
package com.xyz.universalaccelerator.download

import com.xyz.common.util.logMessage
import com.xyz.universalaccelerator.data.Apk

data class DownloadAction(
        val apk: Apk = Apk(),
        val isUpdate: Boolean = false,//是不是更新游戏
        val action: ActionStatus = ActionStatus.download,
        val downloadStatus: String = "no"
) {
    companion object {
        fun ofApk(apk: Apk) = DownloadAction(apk)
        /**
         * The default action is download, so ofGame(id) alone means start downloading that game.
         */
        fun ofGame(gameId: String, action: ActionStatus = ActionStatus.download): DownloadAction {
            if (action == ActionStatus.download) {
                logMessage("")
            }
            // Only gameId is set on the Apk; every other field keeps its default.
            return DownloadAction(Apk(gameId = gameId), action = action)
        }
    }

}
