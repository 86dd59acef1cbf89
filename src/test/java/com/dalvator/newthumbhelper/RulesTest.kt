/*
 * Tests for the thresholds and guards that the scenarios in JobsTest depend on. They cover the
 * 100-unit slide distance and its direction, both through real touch events on a shown panel and
 * by calling detectSlide directly. They also check that moving the bars while no panel is shown
 * saves nothing, and that FloatService.check follows the enabled list in both directions.
 */
package com.dalvator.newthumbhelper

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.widget.SeekBar
import com.dalvator.newthumbhelper.model.SlidePanelModel
import com.dalvator.newthumbhelper.service.FloatService
import com.dalvator.newthumbhelper.view.FloatViewManager
import com.dalvator.newthumbhelper.view.SlidePanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on. */
class RulesTest : RunningApp() {

    /**
     * Panels exist only once the service is enabled and settings have opened; pausing settings
     * removes the edit colour. Index 0 is the left panel.
     */
    private fun shownPanel(): SlidePanel {
        setServiceEnabled(true)
        openSettings().pause()
        return panelWindows()[0]
    }

    @Test
    fun gestureRules() {
        val panel = shownPanel()
        // A slide counts from a straight-line distance of exactly 100: dx 60, dy -80 slides up.
        touch(panel, 10f to 200f, 70f to 120f)
        assertEquals(listOf(GLOBAL_ACTION_HOME), globalActions())
        // Just under 100 is a tap.
        touch(panel, 10f to 200f, 69f to 121f)
        assertEquals(GLOBAL_ACTION_BACK, globalActions().last())
        // A purely horizontal slide does nothing.
        touch(panel, 10f to 200f, 150f to 200f)
        assertEquals(2, globalActions().size)
        // A drag that comes back near its start is a tap.
        touch(panel, 10f to 200f, 10f to 400f, 12f to 203f)
        // Only the lift point against the down point counts: the detour to y 400 is ignored, and
        // dx 2, dy 3 is far under 100, so the whole list reads HOME, BACK, BACK.
        assertEquals(listOf(GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK), globalActions())
    }

    @Test
    fun detectSlideDecision() {
        val panel = SlidePanel(app)
        val seen = mutableListOf<String>()
        // The four cases are distance 100 upward, 100 straight down, 100 straight right, and
        // sqrt(60² + 79²) ≈ 99.2 upward; the horizontal case calls none of the callbacks, which is
        // why only three entries are expected.
        for ((dx, dy) in listOf(60.0 to -80.0, 0.0 to 100.0, 100.0 to 0.0, 60.0 to -79.0)) {
            panel.detectSlide(dx, dy, { seen += "up" }, { seen += "down" }, { seen += "click" })
        }
        assertEquals(listOf("up", "down", "click"), seen)
    }

    @Test
    fun barMovedWhileNoPanelIsShownSavesNothing() {
        val settings = openSettings().get()
        (settings.findViewById(R.id.act_setting_sb_slide_panel_length) as SeekBar).progress = 70
        (settings.findViewById(R.id.act_setting_sb_slide_panel_position) as SeekBar).progress = 70
        // saved returns null for an absent key, so these asserts prove the keys were never
        // written, not that they hold 0.
        assertNull(saved(SlidePanelModel.KEY_HEIGHT))
        assertNull(saved(SlidePanelModel.KEY_Y))
        // The in-memory height also stays at its 30% default.
        assertEquals(getScreenHeight() * 30 / 100, FloatViewManager.heightOfSlidePanel)
    }

    @Test
    fun checkReadsFalseAgainOnceTheServiceIsDisabled() {
        setServiceEnabled(true)
        // After each check call, isEnabled matches the result, so the flag must not stay true once
        // the service is disabled.
        assertTrue(service.check())
        assertTrue(FloatService.isEnabled)
        setServiceEnabled(false)
        assertFalse(service.check())
        assertFalse(FloatService.isEnabled)
    }
}
