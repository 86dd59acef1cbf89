/*
 * Converts dp to whole pixels, rounding to nearest, and reads screen size from display metrics.
 * The variants without a context use MyApplication.instance, so they only work after the
 * application's onCreate has run.
 */
package com.dalvator.newthumbhelper

import android.content.Context

/*dp map 到 px*/
public fun dp2px(context: Context, dp: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
    return (dp * scale + 0.5f).toInt()
}

public fun dp2px(dp: Float): Int {
    val scale = MyApplication.instance.resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

/*获取屏幕宽度*/
public fun getScreenWidth(): Int {
    val res = MyApplication.instance.resources
    val dm = res.displayMetrics
    return dm.widthPixels
}

/*获取屏幕高度*/
public fun getScreenHeight(): Int {
    val res = MyApplication.instance.resources
    val dm = res.displayMetrics
    return dm.heightPixels
}
