/*
 * Robolectric tests that each check one job of the app from the user's side: the service start at
 * launch, the launcher's delayed hand-off, the settings screen, the two slide panels, their
 * gestures and the notification. Because they extend RunningApp, each test starts with the app
 * created, FloatService created and FloatViewManager reset. Most tests then follow the same order:
 * enable the service in the shadow accessibility manager, open SettingActivity, and inspect the
 * panel windows, saved preferences or performed global actions through RunningApp's helpers.
 */
package com.dalvator.newthumbhelper

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.content.ComponentName
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import com.dalvator.newthumbhelper.activity.MainActivity
import com.dalvator.newthumbhelper.activity.SettingActivity
import com.dalvator.newthumbhelper.model.SlidePanelModel
import com.dalvator.newthumbhelper.service.FloatService
import com.dalvator.newthumbhelper.view.FloatViewManager
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** One test a job of the app. */
class JobsTest : RunningApp() {

    /**
     * These are getters, so each read calls the screen-size helper again; every expected panel
     * position below is computed from these values.
     */
    private val width get() = getScreenWidth()
    private val height get() = getScreenHeight()

    @Test
    fun appStartAsksToStartFloatService() {
        // RunningApp only peeked this intent, so the start request made during app startup is
        // still at the head of the queue.
        assertEquals(ComponentName(app, FloatService::class.java), shadowOf(app).nextStartedService.component)
    }

    @Test
    fun mainActivityStartsSettingsAfter500msAndFinishes() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertEquals(MainActivity::class.java.name, launch!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).create().start().resume().get()
        // The main looper clock moves 499 ms, one short of the delay, so nothing has been started
        // yet; the next 1 ms reaches the 500 ms mark.
        idle(499)
        assertNull(shadowOf(app).peekNextStartedActivity())
        idle(1)
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsShowTheServiceState() {
        val settings = openSettings()
        val switch = settings.get().findViewById(R.id.act_setting_sb_state_of_accessibility) as SwitchButton
        // The shadow accessibility manager lists no enabled service yet, so the switch is off and
        // no panel window has been added.
        assertFalse(switch.isChecked)
        assertTrue(panelWindows().isEmpty())

        setServiceEnabled(true)
        // Pause then resume stands for the user coming back from the system settings screen after
        // turning the service on.
        settings.pause().resume()
        assertTrue(switch.isChecked)
        val panels = panelWindows().map { params(it) }
        val panelWidth = dp2px(20f)
        // With a 1080x1920 screen at density 2, for example, the panels are 40 px wide at x 0 and
        // 1040, y 384 (20%) and height 576 (30%); index 0 is the left panel and index 1 the right
        // one.
        assertEquals(listOf(0, width - panelWidth), panels.map { it.x })
        assertEquals(listOf(height * 20 / 100, height * 20 / 100), panels.map { it.y })
        assertEquals(listOf(height * 30 / 100, height * 30 / 100), panels.map { it.height })
        assertEquals(listOf(panelWidth, panelWidth), panels.map { it.width })
        // Coming back to the screen again shows the same two panels, not two more.
        settings.pause().resume()
        assertEquals(2, panelWindows().size)
    }

    @Test
    fun tappingTheSwitchOpensAccessibilitySettings() {
        (openSettings().get().findViewById(R.id.act_setting_sb_state_of_accessibility) as SwitchButton).performClick()
        // The switch's click opens the same system screen that startAccessibilitySetting targets.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun lengthBarResizesBothPanelsAndSavesIt() {
        setServiceEnabled(true)
        (openSettings().get().findViewById(R.id.act_setting_sb_slide_panel_length) as SeekBar).progress = 50
        // Progress is a percentage of screen height, applied to both windows: 50 on a 1920 px
        // screen gives 960 px.
        assertEquals(listOf(height / 2, height / 2), panelWindows().map { params(it).height })
        // The value stored is the pixel height, not the progress number.
        assertEquals(height / 2, saved(SlidePanelModel.KEY_HEIGHT))
    }

    @Test
    fun positionBarMovesBothPanelsAndSavesIt() {
        setServiceEnabled(true)
        (openSettings().get().findViewById(R.id.act_setting_sb_slide_panel_position) as SeekBar).progress = 40
        // The position bar works the same way on y: 40 on a 1920 px screen gives 768 px, computed
        // as height * 40 / 100.
        assertEquals(listOf(height * 40 / 100, height * 40 / 100), panelWindows().map { params(it).y })
        assertEquals(height * 40 / 100, saved(SlidePanelModel.KEY_Y))
    }

    @Test
    fun panelsTakeTheEditColourOnlyWhileSettingsAreInFront() {
        setServiceEnabled(true)
        val settings = openSettings()
        val editColour = app.getColor(R.color.material_grey_800)
        // While SettingActivity is in front, both panels are filled with material_grey_800; after
        // pause their backgrounds are null, so they draw nothing of their own.
        assertEquals(listOf(editColour, editColour), panelWindows().map { (it.background as ColorDrawable).color })
        settings.pause()
        assertEquals(listOf(null, null), panelWindows().map { it.background })
    }

    @Test
    fun panelGesturesPerformGlobalActions() {
        setServiceEnabled(true)
        openSettings().pause()
        // This is the right-hand panel; touch coordinates are local to the panel view.
        val panel = panelWindows()[1]
        val down = SystemClock.uptimeMillis()
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        // The colorIcon highlight appears as soon as the finger goes down.
        assertEquals(app.getColor(R.color.colorIcon), (panel.background as ColorDrawable).color)
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10f, 100f, 0))
        // The highlight outlasts the lift by exactly 500 ms: at 499 ms a ColorDrawable is still
        // set, and one more millisecond clears it.
        idle(499)
        assertTrue(panel.background is ColorDrawable)
        idle(1)
        assertNull(panel.background)

        // A long press is followed by no tap, and a tap or slide by no late long press.
        touch(panel, 10f to 100f, holdMillis = 1000)
        touch(panel, 10f to 300f, 10f to 150f)
        touch(panel, 10f to 150f, 10f to 300f)
        // Traced: the earlier tap gives BACK, the 1000 ms hold RECENTS, the upward slide (dy -150)
        // HOME and the downward slide (dy +150) HOME as well; exactly four entries shows that no
        // gesture also fired a second action.
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_HOME), globalActions())
    }

    @Test
    fun notificationIsPostedAndItsCloseViewStopsTheService() {
        val notification = shadowOf(service).lastForegroundNotification
        // The foreground notification has to be ongoing, so its own close view is the way it ends.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Applying the RemoteViews into a throwaway FrameLayout produces real views that the test
        // can click.
        val shown = notification.contentView.apply(app, FrameLayout(app))
        shown.findViewById<View>(R.id.notification_close_tv).performClick()
        // idle(0) runs whatever the click posted to the main looper before the service state is
        // read.
        idle(0)
        // The three checks cover stopSelf, stopForeground, and stopForeground being asked to
        // remove the notification.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).notificationShouldRemoved)
    }

    @Test
    fun savedLengthAndPositionAreLoadedNextTimeAndDefaultsOtherwise() {
        // Nothing is saved yet, so the loader that FloatViewManager's init runs gave the defaults.
        assertEquals(height * 30 / 100, FloatViewManager.heightOfSlidePanel)
        assertEquals(height * 20 / 100, FloatViewManager.y)
        setServiceEnabled(true)
        val settings = openSettings()
        (settings.get().findViewById(R.id.act_setting_sb_slide_panel_length) as SeekBar).progress = 50
        (settings.get().findViewById(R.id.act_setting_sb_slide_panel_position) as SeekBar).progress = 40
        // The bars saved their values as they moved (see the length and position tests); pausing
        // only takes SettingActivity out of the front.
        settings.pause()

        // The next run starts from a fresh FloatViewManager, whose init loads what was saved.
        FloatViewManager.heightOfSlidePanel = 0
        FloatViewManager.y = 0
        // Zeroing both fields first means the asserted 50% and 40% can only have come from
        // loadDefaultParams reading the saved preferences.
        FloatViewManager.loadDefaultParams()
        openSettings()
        val shown = panelWindows().map { params(it) }
        assertEquals(listOf(height / 2, height / 2), shown.map { it.height })
        assertEquals(listOf(height * 40 / 100, height * 40 / 100), shown.map { it.y })
    }
}
