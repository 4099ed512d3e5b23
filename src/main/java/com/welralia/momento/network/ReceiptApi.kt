/*
 * A Retrofit interface that posts a UserRecord, serialized by the Retrofit instance's converter,
 * to /verifyReceipt and returns the raw response body.
 */
package com.welralia.momento.network

import com.welralia.momento.model.UserRecord
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ReceiptApi {
    @POST("/verifyReceipt")
    fun verifyReceipt(@Body userRecord: UserRecord): Call<ResponseBody>
}
