/*
 * Builds the repository, frame cache and font provider from the Application it is given;
 * MomentoApplication passes one instance of this module to the component builder.
 */
package com.welralia.momento.analytics2

import android.app.Application
import android.graphics.Bitmap
import com.welralia.momento.repository.MomentoRepository
import com.welralia.momento.wrapper.cache.FramesCache
import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider

class AppModule(val app: Application) {

    fun provideRepository(): MomentoRepository{
        return MomentoRepository(app)
    }

    fun provideFramesCache(): FramesCache{
        // Each call constructs a new FramesCache, so a single shared cache depends on the caller
        // keeping the first result.
        return FramesCache(
            app,
            "framesCache",
            0x20000000,
            Bitmap.CompressFormat.JPEG,
            70
        )
    }

    fun provideFontProvider() : FontProvider {
        return FontProvider(app.resources)
    }
}
