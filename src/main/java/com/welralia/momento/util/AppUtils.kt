package com.welralia.momento.util

import android.app.Application

/**
 * Application-wide helpers, bound in the component; it holds the application.
 */
class AppUtils(val application: Application)
