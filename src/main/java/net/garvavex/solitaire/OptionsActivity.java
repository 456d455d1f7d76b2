/*
 * Shows the game's option screen, loaded by name from the "preferences" XML resource. onCreate
 * finds the auto-move and scale checkboxes and records whether both screen sides are under 560 px.
 * onResume registers for preference changes and onPause unregisters, and each change reruns
 * updatePreferenceStates so dependent checkboxes are enabled or disabled to match. Preferences
 * whose key starts with "http" act as links opened in an outside viewer.
 */
package net.garvavex.solitaire;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

public class OptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public CheckBoxPreference enableAutoMovesPref, animateAutoMovesPref, scalePref;
	public boolean smallScreen;

	/**
	 * Adjust the state of the 'animate auto moves' as well as others
	 * because of its dependence on the 'enable auto moves' value.
	 */
	public final void updatePreferenceStates(final SharedPreferences prefs)
	{
		// A missing enable checkbox counts as enabled, and an unset stored value also defaults to
		// true.
		boolean enableAutoMoves = (enableAutoMovesPref == null ? true : prefs.getBoolean(enableAutoMovesPref.getKey(), true));
		animateAutoMovesPref.setEnabled(enableAutoMoves);
		// Nothing here re-enables scale, so on small screens it stays disabled.
		if (smallScreen) scalePref.setEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int resid = getResources().getIdentifier("preferences", "xml", getPackageName());
		addPreferencesFromResource(resid);
		enableAutoMovesPref = (CheckBoxPreference) getPreferenceScreen().findPreference("enable_auto_moves");
		animateAutoMovesPref = (CheckBoxPreference) getPreferenceScreen().findPreference("animate_auto_moves");
		scalePref = (CheckBoxPreference) getPreferenceScreen().findPreference("scale");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Small only if both sides are below 560, e.g. 480x800 is not small.
		smallScreen = (metrics.widthPixels < 560 && metrics.heightPixels < 560);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The menu key closes the options screen instead of being passed on.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			finish();
			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		String prefKey = preference.getKey();
		if (prefKey.startsWith("http"))
		{
			// The key itself is the address, and the chooser lets the user pick the app that opens
			// it.
			Uri uri = Uri.parse(prefKey);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(Intent.createChooser(intent, "View external page"));
			return false;
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		updatePreferenceStates(getPreferenceScreen().getSharedPreferences());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		updatePreferenceStates(prefs);
	}
}
