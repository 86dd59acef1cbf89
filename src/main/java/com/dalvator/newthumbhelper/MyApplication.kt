/*
 * Starts the floating service when the process starts, publishes this object as a process-wide
 * instance, and initialises crash reporting. It registers itself for activity lifecycle callbacks,
 * so every activity's resume and pause is forwarded to MobclickAgent without per-activity code.
 * Only the resume and pause callbacks do anything.
 */
package com.dalvator.newthumbhelper

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.dalvator.newthumbhelper.activity.startFloatService
import kotlin.properties.Delegates

class MyApplication : Application() ,Application.ActivityLifecycleCallbacks{

    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it, and the private setter leaves this class as the only writer.
         */
        var instance: MyApplication by Delegates.notNull()
            private set
    }

    val TAG = "debug_ang"
    override fun onCreate() {
        super.onCreate()

        startFloatService(this)

        instance = applicationContext as MyApplication

        // Passing this object is what routes every activity's lifecycle events in the process to
        // the overrides below.
        registerActivityLifecycleCallbacks(this)
        LogD("register activity lifecycle callback successfully")

        CrashReport.initCrashReport(applicationContext,"YOUR_BUGLY_APP_ID",false)

    }

    override fun onActivityPaused(activity: Activity?) {
        // Paired with onResume in onActivityResumed, so each visible span of an activity is
        // reported as a start and end.
        MobclickAgent.onPause(activity)
        LogD("activity pause")
    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    override fun onActivityResumed(activity: Activity?) {
        MobclickAgent.onResume(activity)
        LogD("activity resume")
    }
}
