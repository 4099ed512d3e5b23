package com.welralia.momento.network

import f.m

class ApiClient {
    companion object {
        var retrofit:m?=null
        fun getOrCreateRetrofit(): m {
            // The instance is built on the first call and reused by every later call.
            if(retrofit==null) {
                retrofit = m.a_2().a("http://api.example").a(f.a.a.a_2.a()).a()
            }
            return retrofit!!
        }
    }
}
