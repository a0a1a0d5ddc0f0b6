/*
 * Retrofit endpoints for feedback, image upload, banners, recommended games, settings, upgrade
 * checks and package resource URLs, each returning an RxJava Single. Relative paths resolve
 * against the Retrofit instance's base URL.
 */
package com.xyz.common

import com.xyz.universalaccelerator.data.Banner
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.data.NbZipEntity
import com.xyz.universalaccelerator.entity.Setting
import com.xyz.universalaccelerator.entity.Upgrade
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("suggestions")
    fun postFeedback(@Body body: RequestBody): Single<ResponseBody>

    /**
     * Multipart request: the image goes as one part, and the type is sent as a query parameter.
     */
    @Multipart
    @POST("images")
    fun uploadImage(@Part part: MultipartBody.Part, @Query(value = "type") type: String): Single<ResponseBody>

    /**
     * A full URL here overrides the base URL, so this call and the next go to a fixed host.
     */
    @GET("https://dev-api.example/v3d6/rotations?status=on&sort=weight:-1")
    fun getBanner(): Single<List<Banner>>

    //推荐游戏
    @GET("https://dev-api.example/v3d6/topics/5e057e3e7aa1ca001e6026a9/topic-game?game_status=on&sort=weight:-1&page=1&page_size=10")
    fun getRecommendTopic(): Single<List<DownloadEntity>>

    @GET("rockets/setting")
    fun getSetting(): Single<Setting>

    @GET("rockets/upgrade")
    fun getUpgrade(@Query(value = "version") version: String): Single<Upgrade>

    /**
     * pkgname is substituted into the path, and Retrofit URL-encodes it by default.
     */
    @GET("rockets/packages/{pkgname}")
    fun getResourceUrl(@Path(value = "pkgname") pkgname: String): Single<NbZipEntity>
}
