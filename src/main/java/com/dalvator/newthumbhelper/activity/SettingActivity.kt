/*
 * Settings screen that shows whether the accessibility service is on and lets two seek bars resize
 * and move the floating slide panel through FloatViewManager. Both bars run from 0 to 100 as a
 * percentage of screen height, which is turned into pixels. The panel is held in edit mode only
 * while this screen is in the foreground, entered in onResume and left in onPause. Each resume
 * also refreshes the switch from FloatService.
 */
package com.dalvator.newthumbhelper.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.SeekBar
import android.widget.TextView
import com.kyleduo.switchbutton.SwitchButton
import com.dalvator.newthumbhelper.LogD
import com.dalvator.newthumbhelper.R
import com.dalvator.newthumbhelper.getScreenHeight
import com.dalvator.newthumbhelper.service.FloatService
import com.dalvator.newthumbhelper.view.FloatViewManager

class SettingActivity : AppCompatActivity() {

    var switchButtonForAccessibilityState : SwitchButton? = null
    var textViewForAccessibilityState : TextView? = null
    var seekBarForSlidePanelLength : SeekBar? = null
    var seekBarForSlidePanelPosition : SeekBar? = null

    var mainHandler: Handler? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        mainHandler = Handler(mainLooper)

        initView()
    }

    override fun onResume() {
        super.onResume()

        updateAccessibilityState()

        // Matched by quitEditMode in onPause, so edit mode never outlives this screen's foreground
        // time.
        FloatViewManager.enterEditMode()
    }

    override fun onPause() {
        FloatViewManager.quitEditMode()
        super.onPause()
    }


    fun initView() {
        switchButtonForAccessibilityState = findViewById(R.id.act_setting_sb_state_of_accessibility) as SwitchButton
        textViewForAccessibilityState = findViewById(R.id.act_setting_tv_state_of_accessibility) as TextView

        switchButtonForAccessibilityState?.setText(resources.getText(R.string.on),resources.getText(R.string.off))
        // A click opens the system accessibility settings rather than toggling anything here. The
        // switch is corrected by updateAccessibilityState when this activity resumes.
        switchButtonForAccessibilityState?.setOnClickListener {
            jumpToAccessibilitySetting()
        }

        seekBarForSlidePanelLength = findViewById(R.id.act_setting_sb_slide_panel_length) as SeekBar
        seekBarForSlidePanelPosition = findViewById(R.id.act_setting_sb_slide_panel_position) as SeekBar

        seekBarForSlidePanelLength?.max =  100
        // Progress is set before the listener is attached, so this initial value does not trigger
        // a panel update. For example, a 480 px panel on a 1920 px screen gives 480 / 1920 * 100 =
        // 25.
        seekBarForSlidePanelLength?.progress = (FloatViewManager.heightOfSlidePanel.toFloat() / getScreenHeight() * 100).toInt()
        seekBarForSlidePanelLength?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Inverse of the initial mapping: progress 25 on a 1920 px screen gives 1920 * 25
                // / 100 = 480 px. This runs on every change, including ones made in code.
                val lengthToSet = (getScreenHeight().toFloat() * progress /100).toInt()
                FloatViewManager.updateSlidePanelLength(lengthToSet)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })


        seekBarForSlidePanelPosition?.max =  100
        // Same percentage mapping as the length bar, but for the panel's y position.
        seekBarForSlidePanelPosition?.progress = (FloatViewManager.y.toFloat() / getScreenHeight() * 100).toInt()
        seekBarForSlidePanelPosition?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val yToSet = (getScreenHeight().toFloat() * progress /100).toInt()
                FloatViewManager.updateSlidePanelPosition(yToSet)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

    }

    /**
     * Called from onResume, so the switch reflects any change made in the system settings screen
     * opened by the switch.
     */
    fun updateAccessibilityState() {

        // check() runs before isEnabled is read.
        FloatService.instance.check()
        if (FloatService.isEnabled) {
            LogD("it is enabled ")
            switchButtonForAccessibilityState?.setChecked(true)
            // Only the enabled branch shows the panel. The disabled branch just unchecks the
            // switch and leaves the panel as it is.
            FloatViewManager.showSlidePanel()
        }else {
            LogD("it is disabled ")
            switchButtonForAccessibilityState?.setChecked(false)
        }
    }

    fun jumpToAccessibilitySetting() {
        startAccessibilitySetting(this)
    }

}
