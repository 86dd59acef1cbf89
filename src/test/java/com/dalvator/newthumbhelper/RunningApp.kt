/*
 * Base class for the Robolectric tests. Before each test, it builds FloatService from the start
 * intent the application queued at startup and resets the FloatViewManager singleton. It then
 * offers helpers that switch the enabled accessibility-service list, open SettingActivity, read
 * the panel windows with their layout params, and read saved preferences and performed global
 * actions. Other helpers advance the main looper and replay finger gestures on a panel. Tests
 * usually use them in order: enable the service, open settings, then inspect or touch.
 */
package com.dalvator.newthumbhelper

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import com.dalvator.newthumbhelper.activity.SettingActivity
import com.dalvator.newthumbhelper.service.FloatService
import com.dalvator.newthumbhelper.view.FloatViewManager
import com.dalvator.newthumbhelper.view.SlidePanel
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/**
 * The phone's part for the tests: the app as Robolectric creates it from the manifest, with the
 * service that its start asked for created as the system would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RunningApp {

    /**
     * The initializer runs for each test instance, after Robolectric has already created the
     * application from the manifest.
     */
    val app = RuntimeEnvironment.getApplication() as MyApplication
    lateinit var service: FloatService

    @Before
    fun createAskedService() {
        val intent = shadowOf(app).peekNextStartedService()
        // peek leaves the intent queued so tests can still read it; create then startCommand(0, 1)
        // runs onCreate and then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(FloatService::class.java, intent).create().startCommand(0, 1).get()
        // FloatViewManager is an object and outlives one test: put back what an earlier test left.
        FloatViewManager.context = app
        FloatViewManager.windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        FloatViewManager.leftSlidePanel = null
        FloatViewManager.rightSlidePanel = null
        // Reloads height and y from preferences, which are empty at the start of each test, so the
        // defaults apply unless a test saved values.
        FloatViewManager.loadDefaultParams()
    }

    fun setServiceEnabled(enabled: Boolean) {
        val info = AccessibilityServiceInfo()
        info.setComponentName(ComponentName(app, FloatService::class.java))
        val accessibilityManager = app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Only the shadow's list changes and no callback reaches the app, so a screen sees the new
        // state only when it queries again.
        shadowOf(accessibilityManager).setEnabledAccessibilityServiceList(if (enabled) listOf(info) else emptyList())
    }

    fun openSettings(): ActivityController<SettingActivity> = Robolectric.buildActivity(SettingActivity::class.java).setup()

    fun panelWindows(): List<SlidePanel> {
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Keeps the shadow's order; tests read index 0 as the left panel and index 1 as the right
        // one.
        return (shadowOf(windowManager) as ShadowWindowManagerImpl).views.filterIsInstance<SlidePanel>()
    }

    fun params(panel: SlidePanel) = panel.layoutParams as WindowManager.LayoutParams

    fun saved(key: String): Int? {
        val pref = app.getSharedPreferences("slide_panel_config", Context.MODE_PRIVATE)
        // An absent key gives null, so tests can tell "never saved" apart from a saved 0.
        return if (pref.contains(key)) pref.getInt(key, 0) else null
    }

    fun globalActions(): List<Int> = shadowOf(service).globalActionsPerformed

    /**
     * Runs due main-looper tasks while moving its clock forward; SystemClock.uptimeMillis advances
     * with it, and touch uses that for event times.
     */
    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Dispatches a finger that goes down at the first point, moves through the others and lifts at the last. */
    fun touch(panel: SlidePanel, vararg points: Pair<Float, Float>, holdMillis: Long = 0) {
        val down = SystemClock.uptimeMillis()
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0].first, points[0].second, 0))
        // Holding before any move lets time-based handling, such as a long press, fire while the
        // finger is still down.
        if (holdMillis > 0) idle(holdMillis)
        for (point in points.drop(1)) {
            panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, point.first, point.second, 0))
        }
        val last = points.last()
        panel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last.first, last.second, 0))
        // Idling 1000 ms after the lift lets delayed work finish, such as the 500 ms highlight
        // reset, so the next touch starts clean.
        idle(1000)
    }
}
