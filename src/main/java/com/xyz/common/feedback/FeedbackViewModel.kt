/*
 * Sends the user's feedback to the feedback endpoint as a JSON body and reports the result through
 * LiveData. submitFeedback checks connectivity first. It then builds a flat map of strings inside
 * executeOnBackground: the message, the contact, the device model, the SDK level, the OS release,
 * the app label and a phone identifier. It posts that map through apiService on the io scheduler.
 * Success posts true to submitResult and failure posts a message with the throwable's text to
 * errorMessage. imageUpload is never written here.
 */
package com.xyz.common.feedback

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.NetworkUtils
import com.gh.universalaccelerator.R
import com.fenvifen.utils.Util_System_Phone_State
import com.xyz.common.ApiService
import com.xyz.common.RetrofitManager
import com.xyz.common.executeOnBackground
import com.xyz.universalaccelerator.App
import com.xyz.universalaccelerator.entity.ImageUpload
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class FeedbackViewModel : ViewModel() {

    /**
     * Resolved once when the ViewModel is built, from the RetrofitManager instance tied to the
     * application object.
     */
    private val apiService: ApiService = RetrofitManager.getInstance(App.getApp()).apiService

    /**
     * Only ever receives true, so a failed submit leaves it unchanged and sets errorMessage
     * instead.
     */
    val submitResult = MutableLiveData<Boolean>()
    val imageUpload = MutableLiveData<ImageUpload>()
    val errorMessage = MutableLiveData<String>()

    fun submitFeedback(feedbackContent: String, feedbackContact: String) {
        // When NetworkUtils.isConnected() is false this returns at once and posts nothing, so neither
        // submitResult nor errorMessage changes.
        if (!NetworkUtils.isConnected()) return

        executeOnBackground {
            val map: MutableMap<String, String> = HashMap()
            map["message"] = feedbackContent
            map["from"] = feedbackContact
            map["ghversion"] = "2.1.0"
            map["channel"] = ""
            map["type"] = Build.MODEL
            map["sdk"] = Build.VERSION.SDK_INT.toString()
            map["version"] = Build.VERSION.RELEASE
            map["source"] = App.getApp().getString(R.string.app_name)
            map["suggestion_type"] = "万能加速器"
            map["imei"] = Util_System_Phone_State.getImei(App.getApp())
            // Every value is a String, so the body is one flat JSON object of string fields.
            val json = JSONObject(map)
            val requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                json.toString()
            )
            // Both callbacks run off the main thread, which is why they use postValue rather than
            // setValue; setValue there would throw.
            apiService.postFeedback(requestBody)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { submitResult.postValue(true) },
                    Consumer { throwable: Throwable ->
                        errorMessage.postValue(
                            "提交反馈失败 " + throwable.message
                        )
                    })
        }
    }

}
