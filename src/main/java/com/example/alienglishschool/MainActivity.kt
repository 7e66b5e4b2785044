package com.example.alienglishschool

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.os.LocaleListCompat
import com.example.alienglishschool.supa.Supa

class MainActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Set up before any content is composed.
		Supa.init(applicationContext)
		// Force Kurdish (RTL) as the default app locale unless the user
		// has previously chosen something else.
		if(AppCompatDelegate.getApplicationLocales().isEmpty) {
			// Setting application locales can recreate running activities, so this is done before
			// setContent.
			AppCompatDelegate.setApplicationLocales(
				LocaleListCompat.forLanguageTags("ckb")
			)
		}
		// Initialised before setContent, so it is ready when appContent first composes.
		PeyvSession.init(applicationContext)
		setContent {
			PeyvTheme {
				Surface(
					modifier = Modifier.fillMaxSize(),
					color = MaterialTheme.colorScheme.background
				) {
					appContent()
				}
			}
		}
	}
}
