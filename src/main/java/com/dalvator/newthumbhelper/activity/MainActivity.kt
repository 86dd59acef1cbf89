package com.dalvator.newthumbhelper.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.dalvator.newthumbhelper.R

class MainActivity : AppCompatActivity() {

    var context : Context? = null
    var mainHandler : Handler? = null
    /**
     * Delay in milliseconds before moving on to the settings screen.
     */
    val defaultDelayTime = 500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mainHandler = Handler(mainLooper)

        context = this
    }

    override fun onResume() {
        super.onResume()

        // Each resume posts the callback again, and onPause takes it back. SettingActivity is
        // started and this activity finished 500 ms later, using the context set in onCreate.
        mainHandler?.postDelayed({
            val intent = Intent(context, SettingActivity::class.java)
            startActivity(intent)
            finish()
        },defaultDelayTime)
    }

    override fun onPause() {
        mainHandler?.removeCallbacksAndMessages(null)
        super.onPause()
    }
}
