/*
 * Owns the pair of edge panels drawn over other apps, one at the left screen edge and one at the
 * right, which share a single width, height and top offset. The object's init pulls in the
 * application context and the running FloatService, then loads the saved height and offset or
 * screen-based defaults. The object must therefore be touched first only after the service is
 * created. Resizing and moving update both windows and persist the new value through
 * SlidePanelModel. Gestures on a panel become global back, home or recents actions on the service.
 */
package com.dalvator.newthumbhelper.view

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.dalvator.newthumbhelper.LogD
import com.dalvator.newthumbhelper.MyApplication
import com.dalvator.newthumbhelper.R
import com.dalvator.newthumbhelper.dp2px
import com.dalvator.newthumbhelper.getScreenHeight
import com.dalvator.newthumbhelper.getScreenWidth
import com.dalvator.newthumbhelper.model.SlidePanelModel
import com.dalvator.newthumbhelper.service.FloatService

object FloatViewManager {

    lateinit public var context: Context
    lateinit public var windowManager: WindowManager
    lateinit public var floatService: FloatService

    var leftSlidePanel: SlidePanel? = null
    var rightSlidePanel: SlidePanel? = null

    var slidePanelModel: SlidePanelModel? = null


    var widthOfSlidePanel = 0
    var heightOfSlidePanel = 0

    /**
     * Top offset in pixels shared by both panels. With TOP gravity it is measured from the top of
     * the screen.
     */
    var y = 0


    init {
        context = MyApplication.instance
        floatService = FloatService.instance
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        slidePanelModel = SlidePanelModel()
        loadDefaultParams()
    }


    fun showSlidePanel() {
        // The panels shown before are taken down, so each call leaves one pair on screen.
        leftSlidePanel?.let { windowManager.removeView(it) }
        rightSlidePanel?.let { windowManager.removeView(it) }
        leftSlidePanel = showSlidePanel(0, y)
        // The right panel's right side touches the screen edge: a 1080 px wide screen and a 60 px
        // panel give x = 1020.
        rightSlidePanel = showSlidePanel(getScreenWidth() - widthOfSlidePanel, y)
    }


    fun showSlidePanel(x: Int, y: Int): SlidePanel {
        val slidePanel = SlidePanel(context)
        val param = getDefaultLayoutParams()
        param.x = x
        param.y = y
        // LEFT or TOP gravity makes x and y absolute offsets from the top left corner.
        param.gravity = Gravity.LEFT or Gravity.TOP
        windowManager.addView(slidePanel, param)
        return slidePanel
    }

    /**
     * Unlike the x/y overload, this leaves x and y at zero and lets gravity alone place the panel.
     */
    fun showSlidePanel(gravity: Int): SlidePanel {
        val slidePanel = SlidePanel(context)
        val param = getDefaultLayoutParams()
        param.gravity = gravity
        windowManager.addView(slidePanel, param)
        return slidePanel
    }

    public fun enterEditMode() {
        leftSlidePanel?.setBackgroundColor(context.resources.getColor(R.color.material_grey_800, null))
        rightSlidePanel?.setBackgroundColor(context.resources.getColor(R.color.material_grey_800, null))
    }

    public fun quitEditMode() {
        leftSlidePanel?.setBackground(null)
        rightSlidePanel?.setBackground(null)
    }




    public fun performTouchFeedback(v: View) {
        v.setBackgroundColor(context.resources.getColor(R.color.colorIcon))
        // The highlight lasts 500 ms before the background is cleared.
        v.postDelayed({ v.setBackground(null) }, 500L)
    }




    public fun updateSlidePanelLength(length: Int) {
        val paramLeft = leftSlidePanel?.layoutParams
        paramLeft?.height = length
        val paramRight = rightSlidePanel?.layoutParams
        paramRight?.height = length

        // The windows are updated and the height saved only when both panels exist, so the stored
        // value and the screen stay in step.
        if (paramLeft != null && paramRight != null) {
            windowManager.updateViewLayout(rightSlidePanel, paramRight)
            windowManager.updateViewLayout(leftSlidePanel, paramLeft)
            heightOfSlidePanel = length
            saveSlidePanelLength()
        }

    }


    public fun updateSlidePanelPosition(y: Int) {
        val paramLeft = leftSlidePanel?.layoutParams as WindowManager.LayoutParams?
        paramLeft?.y = y
        val paramRight = rightSlidePanel?.layoutParams as WindowManager.LayoutParams?
        paramRight?.y = y
        // As with the length, a missing panel leaves the stored offset untouched.
        if (paramLeft != null && paramRight != null) {
            windowManager.updateViewLayout(leftSlidePanel, paramLeft)
            windowManager.updateViewLayout(rightSlidePanel, paramRight)
            this.y = y
            saveSlidePanelPosition()
        }
    }

    fun saveSlidePanelLength() {
        slidePanelModel?.save(SlidePanelModel.KEY_HEIGHT, heightOfSlidePanel)
    }

    fun saveSlidePanelPosition() {
        slidePanelModel?.save(SlidePanelModel.KEY_Y, y)
    }

    fun loadDefaultParams() {
        widthOfSlidePanel = dp2px(20f)
        // Defaults: 30% of the screen height long, placed at 20% from the top
        val defaultHeight = (getScreenHeight() * 30 / 100f).toInt()
        heightOfSlidePanel = loadSlidePanelLength(defaultHeight)

        val defaultY = (getScreenHeight() * 20f / 100f).toInt()
        y = loadSlidePanelPosition(defaultY)

    }


    fun loadSlidePanelLength(default: Int): Int {
        // init creates the model before loadDefaultParams runs, so the non-null assertion holds
        // here.
        return slidePanelModel!!.load(SlidePanelModel.KEY_HEIGHT, default)
    }

    fun loadSlidePanelPosition(default: Int): Int {
        return slidePanelModel!!.load(SlidePanelModel.KEY_Y, default)
    }


    fun getDefaultLayoutParams(): WindowManager.LayoutParams {
        val param = WindowManager.LayoutParams()
        // TYPE_PHONE places the panel above other apps. NOT_FOCUSABLE and NOT_TOUCH_MODAL let key
        // input and touches outside the panel go to the app beneath.
        param.type = WindowManager.LayoutParams.TYPE_PHONE
        param.format = PixelFormat.RGBA_8888
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        param.width = widthOfSlidePanel
        param.height = heightOfSlidePanel
        return param
    }


    /**
     * Both slide directions go to home. A long press goes to recents and a tap to back.
     */
    fun handleSlideUp() {
        LogD("handle slide up")
        FloatService.instance.performHome()
    }

    fun handleSlideDown() {
        LogD("handle slide down")
        FloatService.instance.performHome()
    }

    fun handleLongClick() {
        LogD("handle long click")
        FloatService.instance.performRecent()
    }


    fun handleClick() {
        LogD("handle click")
        FloatService.instance.performBack()
    }


}
