/*
 * Sends a debug message to Logcat under the tag held by MyApplication.instance, and drops it when
 * the build's LOG_DEBUG flag is false.
 */
package com.dalvator.newthumbhelper

import android.util.Log

/*调试日志，由 BuildConfig.LOG_DEBUG 开关*/
public fun LogD(msg: String) {
    if (BuildConfig.LOG_DEBUG) {
        Log.d(MyApplication.instance.TAG, msg)
    }
}
