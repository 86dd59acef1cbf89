/*
 * Stores and reads integer slide panel settings in one private SharedPreferences file, opening it
 * through the application instance on each call so callers need no Context.
 */
package com.dalvator.newthumbhelper.model

import android.content.Context

import com.dalvator.newthumbhelper.MyApplication

class SlidePanelModel {

    val PREFERENCE_NAME = "slide_panel_config"

    companion object {
        val KEY_HEIGHT = "slide_panel_height"
        val KEY_X = "slide_panel_x"
        val KEY_Y = "slide_panel_y"
        val KEY_WIDTH = "slide_panel_width"
    }


    /**
     * apply() writes to disk in the background, but a load made right after already returns the
     * new value.
     */
    fun save(key: String, value: Int) {
        val pref = MyApplication.instance.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun load(key: String, default: Int): Int {
        val pref = MyApplication.instance.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        return pref.getInt(key, default)
    }

}
