package com.welralia.momento.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.welralia.momento.R
import com.welralia.momento.ui.create.CreateActivity
import com.welralia.momento.ui.gallery.GalleryFragment
import com.welralia.momento.ui.settings.SettingsPrefActivity

/**
 * The launcher: shows the gallery of moments and opens Create and Settings.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_gallery, GalleryFragment()).commit()
        }
        findViewById<View>(R.id.btn_create).setOnClickListener {
            startActivity(Intent(this, CreateActivity::class.java))
        }
        findViewById<View>(R.id.btn_settings).setOnClickListener {
            startActivity(Intent(this, SettingsPrefActivity::class.java))
        }
    }
}
