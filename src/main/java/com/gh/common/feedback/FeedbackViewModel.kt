/*
 * Sends a user's feedback text and contact as a JSON POST and reports the outcome through
 * LiveData. submitFeedback builds a string map on an executor thread, adding fixed values, device
 * model, SDK level, OS release, app name and IMEI. It then serialises the map into a JSON request
 * body and subscribes to the API call on the io scheduler. On success it posts true to
 * successLiveData; on failure it posts a message with the throwable's text to errorLiveData.
 */
package com.gh.common.feedback

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Build
import com.blankj.utilcode.util.NetworkUtils
import com.gh.common.ApiService
import com.gh.common.runOnExecutor
import com.gh.common.RetrofitManager
import com.gh.universalaccelerator.App
import com.gh.universalaccelerator.R
import com.gh.universalaccelerator.entity.ImageUpload
import com.fenvifen.utils.Util_System_Phone_State
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import org.json.JSONObject

class FeedbackViewModel : ViewModel() {
    /**
     * Resolved once per ViewModel from the RetrofitManager instance built with the application
     * object.
     */
    private val apiService: ApiService = RetrofitManager.getInstance(App.getApp()).api
    /**
     * Only ever receives true here, because failures go to errorLiveData instead.
     */
    val successLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val imageUploadLiveData: MutableLiveData<ImageUpload> = MutableLiveData()
    val errorLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * When NetworkUtils.isConnected() is false, this returns without posting to any LiveData, so observers
     * get neither success nor error.
     */
    fun submitFeedback(feedbackContent: String,
                       feedbackContact: String) {
        if (!NetworkUtils.isConnected()) {
            return
        }

        runOnExecutor {
            val map = HashMap<String, String?>()
            map["message"] = feedbackContent
            map["from"] = feedbackContact
            map["ghversion"] = "2.0.2"
            map["channel"] = ""
            map["type"] = Build.MODEL
            map["sdk"] = "" + Build.VERSION.SDK_INT
            map["version"] = Build.VERSION.RELEASE
            map["source"] = App.getApp().getString(R.string.app_name)
            map["suggestion_type"] = "万能加速器"
            map["imei"] = Util_System_Phone_State.getImei(App.getApp())
            // Each map entry becomes a top-level field of the JSON body, with every value given as
            // a string.
            val jsonObject = JSONObject(map)
            val requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json"), jsonObject.toString())
            // Results arrive on a background thread, so values are posted
            apiService.postFeedback(requestBody)
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        successLiveData.postValue(true)
                    }, {
                        errorLiveData.postValue("提交反馈失败 ${it.message}")
                    })
        }

    }
}
