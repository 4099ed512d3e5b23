/*
 * Lazily builds one Retrofit instance with a Gson converter on the first call and returns that
 * stored instance on later calls.
 */
package com.welralia.momento.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {
        /**
         * The property is public and mutable, so setting it back to null makes the next call build
         * a fresh instance.
         */
        var retrofit:Retrofit?=null
        fun getOrCreateRetrofit(): Retrofit {
            if(retrofit==null) {
                retrofit = Retrofit.Builder().baseUrl("http://api.example").addConverterFactory(GsonConverterFactory.create()).build()
            }
            return retrofit!!
        }
    }
}
