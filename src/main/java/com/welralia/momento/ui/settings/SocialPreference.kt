/*
 * Builds a settings row of three social icons. Click handlers are attached on each bind. Each
 * handler records a follow event with the network's name, then builds a VIEW intent for the
 * network's app link and asks the package manager whether any activity resolves it. If none does,
 * the same intent is reused with the network's web page link.
 */
package com.welralia.momento.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector

class SocialPreference : Preference {
    lateinit var facebook: ImageView
    lateinit var twitter: ImageView
    lateinit var instagram: ImageView

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    /**
     * Rows can be bound repeatedly as the list recycles views, so the image fields and their
     * listeners are refreshed on every bind rather than set once.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)
        facebook = view.findViewById<View>(R.id.iv_facebook) as ImageView
        twitter = view.findViewById<View>(R.id.iv_twitter) as ImageView
        instagram = view.findViewById<View>(R.id.iv_instagram) as ImageView
        facebook.setOnClickListener {
            Injector.get().analytics.trackFollow("Facebook")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("fb://page/123456789012345")
            // resolveActivity returns null when no installed activity handles the app-scheme link;
            // that case takes the else branch.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // No app handles the link, open the web page instead.
                intent.data = Uri.parse("https://www.facebook.com/LoopsterApp/")
                context.startActivity(intent)
            } // Checks if any app is available to handle this implicit intent.
        }
        // Same app-first, web-fallback flow as the first icon, tagged with its own network name
        // for analytics.
        instagram.setOnClickListener {
            Injector.get().analytics.trackFollow("Instagram")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("instagram://user?username=loopster.app")
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                intent.data = Uri.parse("https://www.instagram.com/loopster.app/")
                context.startActivity(intent)
            } // Checks if any app is available to handle this implicit intent.
        }
        twitter.setOnClickListener {
            Injector.get().analytics.trackFollow("Twitter")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("twitter://user?screen_name=LoopsterApp")
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                intent.data = Uri.parse("https://twitter.com/LoopsterApp")
                context.startActivity(intent)
            } // Checks if any app is available to handle this implicit intent.
        }
    }

}
