/*
 * Settings screen built from the settings XML resource, with a push notification toggle and an
 * about entry. Below API level 8 the toggle is disabled and marked unsupported. Otherwise its
 * summary follows the stored value, and changing it registers or unregisters the device for C2DM
 * push. The about entry opens, in AppViewControllerActivity, the view named by its dialog title,
 * and adds one step to the shared history first.
 */
package com.ixmeto.android.americantop40;

import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.google.android.c2dm.C2DMessaging;
import com.ixmeto.android.americantop40.other.c2dm.PushNotificationManager;
import com.ixmeto.android.americantop40.views.TextViewPreference;

public class Settings extends BasePreferenceActivity {

	@Override
	protected void createPreferences() {
		addPreferencesFromResource(R.xml.settings);
		// If the resource has no such key this is null, and the whole push setup below is skipped.
		final CheckBoxPreference pushToggle = (CheckBoxPreference)findPreference(PUSH_PREF);

		if (pushToggle != null) {
			if (Build.VERSION.SDK_INT < 8) {
				pushToggle.setDefaultValue(false);
				pushToggle.setEnabled(false);
				pushToggle.setSummary(R.string.settings_unsupported);
			}else {
				boolean pushOn = pushToggle.getSharedPreferences().getBoolean(BasePreferenceActivity.PUSH_PREF, false);
				if (pushOn) {
					pushToggle.setSummary(R.string.settings_active);
				}else {
					pushToggle.setSummary(R.string.settings_inactive);
				}

				pushToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
					public boolean onPreferenceChange(Preference pref, Object newValue) {
						// Returning true lets the preference save the new value once the summary
						// and push registration are updated.
						boolean active = (Boolean)newValue;
						if (active) {
							pushToggle.setSummary(R.string.settings_active);
							C2DMessaging.register(Settings.this, PushNotificationManager.PUSH_PROJECT_ID);
						} else {
							pushToggle.setSummary(R.string.settings_inactive);
							C2DMessaging.unregister(Settings.this);
						}
						return true;
					}
				});
			}
		}

		final TextViewPreference aboutClientPref = (TextViewPreference) findPreference("aboutclient");
		if (aboutClientPref!= null) {
			aboutClientPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The view id comes from the preference's dialog title attribute.
					Intent intent = new Intent(Settings.this, AppViewControllerActivity.class);
					intent.putExtra("view", aboutClientPref.getDialogTitle());
					AppResource.getInstance().incrementHistoryStackCounter(Settings.this);
					startActivity(intent);
					return true;
				}
			});
		}
	}
}
