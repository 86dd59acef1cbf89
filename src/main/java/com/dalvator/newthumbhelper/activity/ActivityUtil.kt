/*
 * Two helpers that fire intents from a given Context: one starts FloatService, the other opens the
 * system's accessibility settings screen.
 */
package com.dalvator.newthumbhelper.activity

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.dalvator.newthumbhelper.service.FloatService

/*启动 FloatService*/
public fun startFloatService(context: Context) {
    context.startService(Intent(context, FloatService::class.java))
}

/*打开系统无障碍设置*/
public fun startAccessibilitySetting(context: Context) {
    // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity; the
    // tests call it from the switch on SettingActivity.
    context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
}
