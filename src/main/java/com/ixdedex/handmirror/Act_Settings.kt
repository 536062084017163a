package com.ixdedex.handmirror

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.camera.SettingsFragment

/** Hosts SettingsFragment. Started by the main screen's info button for request code 1000. */
class Act_Settings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }
}
