package com.welralia.momento.glide

import android.content.Context
import android.graphics.Bitmap
import com.d.a.f_2
import com.d.a.j
import com.welralia.momento.glide.cache.FrameCacheLoaderFactory
import com.welralia.momento.glide.index.IndexLoaderFactory

internal class MomentoGlideModule : com.d.a.e.a_2() {
    override fun a(context: Context, builder: f_2) {
        // 2L shl 30 is 2,147,483,648, built as a Long.
        builder.a(com.d.a.c.b.b.f_2(context, 2L shl 30))
    }

    override fun a(context: Context, glide: com.d.a.e_2, registry: j) {
        // Both loaders take String models. Only the frame cache loader accepts any of them.
        registry.b(String::class.java, Bitmap::class.java, FrameCacheLoaderFactory())
        registry.b(String::class.java, Bitmap::class.java, IndexLoaderFactory())
    }
}
