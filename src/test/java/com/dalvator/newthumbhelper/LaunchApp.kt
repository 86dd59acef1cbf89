package com.dalvator.newthumbhelper

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, which plays the phone, and prints what it shows at each step.
 * Run with `mvn -q test -Dtest=LaunchApp`; the normal test run leaves it out. It asserts nothing.
 */
class LaunchApp : RunningApp() {

    @Test
    fun launch() {
        // 1. Robolectric created MyApplication from the manifest; RunningApp created the service it asked for.
        println("1. app started: ${app.javaClass.simpleName}, asked to start ${shadowOf(app).nextStartedService}")
        println("   service created; ongoing notification: ${shadowOf(service).lastForegroundNotification}")

        // 2. The launcher activity, its 500 ms, then the activity that it asked for.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Robolectric.buildActivity(loadClass(launchIntent), launchIntent).setup().get()
        println("2. launcher: ${launcher.javaClass.simpleName}")
        idle(500)
        val next = shadowOf(app).nextStartedActivity
        println("   after 500 ms it asked for $next and finished: ${launcher.isFinishing}")
        val screen = Robolectric.buildActivity(loadClass(next), next).setup()
        printScreen(screen.get())

        // 3. The user taps the switch, turns the service on in the system's settings and returns.
        screen.get().findViewById<SwitchButton>(R.id.act_setting_sb_state_of_accessibility).performClick()
        println("3. tapped the switch; it sent ${shadowOf(app).nextStartedActivity}")
        setServiceEnabled(true)
        println("   FloatService is now among the enabled accessibility services")
        screen.pause().resume()
        printScreen(screen.get())
    }

    private fun printScreen(activity: Activity) {
        val switch = activity.findViewById<SwitchButton>(R.id.act_setting_sb_state_of_accessibility)
        println("   in front: ${activity.javaClass.simpleName}; switch ${if (switch.isChecked) "on" else "off"}")
        val panels = panelWindows()
        if (panels.isEmpty()) println("   no panel window")
        for (panel in panels) {
            val param = params(panel)
            println("   panel window: x ${param.x}, y ${param.y}, width ${param.width}, height ${param.height}, colour ${(panel.background as? ColorDrawable)?.color?.let { Integer.toHexString(it) } ?: "none"}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>
}
