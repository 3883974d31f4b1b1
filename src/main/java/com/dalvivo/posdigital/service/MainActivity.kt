/*
 * Displays the app's build version: onCreate inflates the view binding, makes its root the content
 * view and writes BuildConfig.VERSION_NAME into the version text view.
 */
package com.dalvivo.posdigital.service

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalvivo.posdigital.service.databinding.MainActivityBinding

class MainActivity : AppCompatActivity() {

    //region Variables

    lateinit var binding: MainActivityBinding

    //endregion

    //region Override methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflation has to come first so that binding.root exists for setContentView.
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            mainVersion.text = BuildConfig.VERSION_NAME
        }
    }

    //endregion
}
