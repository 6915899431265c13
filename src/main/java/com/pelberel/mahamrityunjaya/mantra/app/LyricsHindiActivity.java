package com.pelberel.mahamrityunjaya.mantra.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The full Hindi lyrics of the mantra, opened from the Hindi lyrics page.
 */
public class LyricsHindiActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics_hindi_activity);
	}
}
