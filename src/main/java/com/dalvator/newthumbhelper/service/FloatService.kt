/*
 * Runs as an accessibility service that keeps itself in the foreground with an ongoing
 * notification and performs the system back, home and recents actions on request. onCreate
 * publishes the running object in the companion's instance so other code can reach the perform
 * methods, registers a receiver for the close broadcast, then posts the notification whose close
 * button sends that broadcast. When the broadcast arrives the service leaves the foreground and
 * stops itself. check() compares the enabled accessibility services with this service's id and
 * records the answer in isEnabled.
 */
package com.dalvator.newthumbhelper.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.view.accessibility.AccessibilityManagerCompat
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.RemoteViews

import com.dalvator.newthumbhelper.LogD
import com.dalvator.newthumbhelper.R

import kotlin.properties.Delegates

class FloatService : AccessibilityService() {

    companion object {

        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate sets it,
         * so callers may only reach it once the service has been created.
         */
        var instance: FloatService by Delegates.notNull()

        /**
         * Only check() updates this, so it stays false until check() has run.
         */
        var isEnabled = false
    }

    /**
     * Must match the id that the accessibility manager reports for this service, in
     * package/short-class component form.
     */
    val MY_SERVICE_NAME = "com.dalvator.newthumbhelper/.service.FloatService"
    val NOTIFICATION_ID = 1234
    val ACTION_CLOSE = "action_string"


    override fun onCreate() {
        super.onCreate()
        instance = this
        initReceiver()
        startForegroundService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogD("FloatService onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onInterrupt() {

    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {

    }

    // Returns whether this service is among the enabled accessibility services
    fun check(): Boolean {
        val acsMgr = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        val enabledServices = AccessibilityManagerCompat.getEnabledAccessibilityServiceList(acsMgr, AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
        // Reset first so that a service disabled since the last check reads false.
        isEnabled = false
        LogD("the list size is : ${enabledServices.size}")
        for (serviceInfo in enabledServices) {
            LogD("the name is : ${serviceInfo.id}")
            if (TextUtils.equals(serviceInfo.id, MY_SERVICE_NAME)) {
                isEnabled = true
                return true
            }

        }
        return false
    }


    fun initReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                LogD("action $action")
                if (ACTION_CLOSE == action) {
                    stopForeground(true)
                    stopSelf()
                }

            }
        }
        val filter = IntentFilter()
        filter.addAction(ACTION_CLOSE)
        registerReceiver(receiver, filter)
    }

    fun startForegroundService() {
        val remoteViews = RemoteViews(packageName, R.layout.notification)
        val notification = Notification.Builder(this)
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        // This implicit action intent reaches the receiver registered in initReceiver. Request
        // code 1 with FLAG_UPDATE_CURRENT makes repeat calls reuse the same PendingIntent.
        val closeIntent = Intent(ACTION_CLOSE)
        val closePi = PendingIntent.getBroadcast(this, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.notification_close_tv, closePi)



        LogD("startForegroundService")
        startForeground(NOTIFICATION_ID, notification)

    }


    fun performBack() {
        LogD("perform back")
        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK)
    }

    fun performHome() {
        LogD("perform home")
        performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME)
    }

    fun performRecent() {
        LogD("perform menu")
        performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS)
    }

}
