/*
 * Turns an Apk into the download library's request, taking the URL and game id from the Apk and
 * passing the other settings straight through.
 */
package com.xyz.universalaccelerator.download

import android.content.Context
import com.fenvifen.rdownload.DownloadRequest
import com.fenvifen.rdownload.DownloadUtil
import com.fenvifen.rdownload.httpclient.IHttpClient
import com.xyz.universalaccelerator.data.Apk

/**
 * The second super argument is an MD5 of the current time in milliseconds. Two requests built in
 * the same millisecond get the same value.
 */
class DownloadApkRequest (
    val apk: Apk,
    pathToStore: String,
    pageName: String,
    resumable: Boolean,
    wifiOnly: Boolean,
    context: Context,
    httpClient: IHttpClient
) : DownloadRequest(
    apk.url,DownloadUtil.md5(System.currentTimeMillis().toString()),pathToStore,apk.gameId,pageName,wifiOnly,resumable,context,httpClient) {
}
