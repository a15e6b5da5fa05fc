/*
 * Runs the settings screen as edit-then-apply: onCreate resets the draft settings from the live
 * ones, shows PrefFragment and wires two buttons. Apply copies the draft into the live settings
 * that MainActivity and LoginForm read through SettingsDraft.live, then closes. Cancel closes
 * without copying.
 */
package ru.az.terminal;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import az.terminal.R;

public class PrefActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SettingsDraft.resetFromLive(this);
		setContentView(R.layout.pref_activity);
		ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	actionBar.setDisplayShowHomeEnabled(true);
	    	actionBar.setDisplayUseLogoEnabled(false);
	    	actionBar.setIcon(R.drawable.x71);
	    }
	    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.pref_container, new PrefFragment())
		    .commit();
	    findViewById(R.id.pref_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity reads its status bar, Bluetooth and scanner settings again in
				// onResume, after this activity finishes.
				SettingsDraft.commitToLive(PrefActivity.this);
				finish();
			}
		});
	    findViewById(R.id.pref_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
