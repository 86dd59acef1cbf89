package com.dalvator.newthumbhelper

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import com.kyleduo.switchbutton.SwitchButton
import com.dalvator.newthumbhelper.service.FloatService
import com.dalvator.newthumbhelper.view.SlidePanel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/**
 * Starts the app under Robolectric, which plays the phone, and prints what it shows at each step.
 * Run with `mvn -q test -Dtest=LaunchApp`; the normal test run leaves it out. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launch() {
        // 1. Robolectric created MyApplication from the manifest; create the service it asked for.
        val serviceIntent = shadowOf(app).nextStartedService
        println("1. app started: ${app.javaClass.simpleName}, asked to start $serviceIntent")
        val service = Robolectric.buildService(loadClass<FloatService>(serviceIntent), serviceIntent).create().startCommand(0, 1).get()
        println("   service created; ongoing notification: ${shadowOf(service).lastForegroundNotification}")

        // 2. The launcher activity, its 500 ms, then the activity that it asked for.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Robolectric.buildActivity(loadClass<Activity>(launchIntent), launchIntent).setup().get()
        println("2. launcher: ${launcher.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val next = shadowOf(app).nextStartedActivity
        println("   after 500 ms it asked for $next and finished: ${launcher.isFinishing}")
        val screen = Robolectric.buildActivity(loadClass<Activity>(next), next).setup()
        printScreen(screen.get())

        // 3. The user taps the switch, turns the service on in the system's settings and returns.
        screen.get().findViewById<SwitchButton>(R.id.act_setting_sb_state_of_accessibility).performClick()
        println("3. tapped the switch; it sent ${shadowOf(app).nextStartedActivity}")
        val info = AccessibilityServiceInfo()
        info.setComponentName(ComponentName(app, FloatService::class.java))
        val accessibilityManager = app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(accessibilityManager).setEnabledAccessibilityServiceList(listOf(info))
        println("   the service is now enabled in the accessibility settings: ${info.id}")
        screen.pause().resume()
        printScreen(screen.get())
    }

    private fun printScreen(activity: Activity) {
        val switch = activity.findViewById<SwitchButton>(R.id.act_setting_sb_state_of_accessibility)
        println("   in front: ${activity.javaClass.simpleName}; switch ${if (switch.isChecked) "on" else "off"}")
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val panels = (shadowOf(windowManager) as ShadowWindowManagerImpl).views.filterIsInstance<SlidePanel>()
        if (panels.isEmpty()) println("   no panel window")
        for (panel in panels) {
            val param = panel.layoutParams as WindowManager.LayoutParams
            println("   panel window: x ${param.x}, y ${param.y}, width ${param.width}, height ${param.height}, colour ${(panel.background as? ColorDrawable)?.color?.let { Integer.toHexString(it) } ?: "none"}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> loadClass(intent: Intent): Class<T> = Class.forName(intent.component!!.className) as Class<T>
}
