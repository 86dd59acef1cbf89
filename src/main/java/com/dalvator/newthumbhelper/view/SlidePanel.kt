/*
 * SlidePanel turns raw touches into one of four gestures (long press, swipe up, swipe down or
 * click) and forwards each to FloatViewManager. ACTION_DOWN records the start point and clears the
 * flags, and ACTION_MOVE marks the gesture as moving once the finger passes the threshold.
 * ACTION_UP then chooses a swipe or a click from the straight-line distance to the start point.
 * The long-click listener and the touch listener share the flags, so a long press stops a click on
 * release.
 */
package com.dalvator.newthumbhelper.view

import android.content.Context
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.dalvator.newthumbhelper.LogD
import kotlin.math.sqrt

class SlidePanel(context: Context) : RelativeLayout(context) {
    var startX = -1f
    var startY = -1f

    // 最短滑动检测距离
    var minSlideLengthOfDetection = 100.0

    // 是否移动
    var isMoving = false

    // 是否长按
    var isLongClickDetected = false

    // 是否点击
    var isClickDetected = false

    // 根布局view
    lateinit var root: RelativeLayout

    init {
        this.root = this
        // 初始化组件
        initView()
    }

    fun initView() {
        // 设置长按监听器
        this.setOnLongClickListener {
            // A long press counts only if the finger has not passed the threshold and no click has
            // been recorded; returning true consumes the event.
            if (!isMoving && !isClickDetected) {
                isLongClickDetected = true
                FloatViewManager.handleLongClick()
                true // 消耗长按事件
            } else false
        }

        // 设置触摸监听器
        this.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    LogD("action down")
                    startX = event.x
                    startY = event.y
                    isMoving = false
                    isLongClickDetected = false
                    isClickDetected = false
                    FloatViewManager.performTouchFeedback(v)
                    // 不消耗按下事件，以便长按监听器仍能触发
                    false
                }

                // isMoving is set here and cleared only on ACTION_DOWN, so once set it stays true
                // for the rest of the gesture.
                MotionEvent.ACTION_MOVE -> {
                    LogD("action move")
                    val deltaX = (event.x - startX).toDouble()
                    val deltaY = (event.y - startY).toDouble()
                    val distance = sqrt(deltaX * deltaX + deltaY * deltaY)
                    // 移动超过某个阈值，标记为正在拖动
                    if (distance >= minSlideLengthOfDetection) isMoving = true
                    true
                }

                MotionEvent.ACTION_UP -> {
                    LogD("action up")
                    val deltaX = (event.x - startX).toDouble()
                    val deltaY = (event.y - startY).toDouble()
                    val distance = sqrt(deltaX * deltaX + deltaY * deltaY)

                    // Only the start and end points matter, not the path; for example, start (0,0)
                    // and end (30,-120) give about 123.7, which is at least 100, and the negative
                    // deltaY means swipe up.
                    if (distance >= minSlideLengthOfDetection) {
                        // A swipe at or over the threshold with deltaY exactly 0 triggers neither
                        // slide callback nor a click.
                        if (deltaY < 0) {
                            // 上滑
                            FloatViewManager.handleSlideUp()
                        } else if (deltaY > 0) {
                            // 下滑
                            FloatViewManager.handleSlideDown()
                        }
                    } else {
                        // 单击事件
                        if (!isLongClickDetected) {
                            isClickDetected = true
                            FloatViewManager.handleClick()
                        }
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * 滑动检测决策
     * @param deltaX x方向长度
     * @param deltaY y方向长度
     * @param handleUp 向上滑回调
     * @param handleDown 向下滑回调
     * @param handleClick 点击回调
     */
    fun detectSlide(
        deltaX: Double,
        deltaY: Double,
        handleUp: () -> Unit,
        handleDown: () -> Unit,
        handleClick: () -> Unit
    ) {
        // This makes the same decision as ACTION_UP but through the given callbacks, without
        // checking isLongClickDetected.
        val distance = sqrt(deltaX * deltaX + deltaY * deltaY)
        if (distance >= minSlideLengthOfDetection) {
            if (deltaY < 0) {
                // 上滑
                handleUp()
            } else if (deltaY > 0) {
                // 下滑
                handleDown()
            }
        } else {
            handleClick()
        }
    }


}
