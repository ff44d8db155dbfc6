/*
 * Shows a settings screen built from an XML preference resource, then finds the login entry by key
 * and gives it a click listener; onCreate must load the resource before linkUiVar and
 * bindListener.
 */
package cn.com.elrotor.cs4android;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class PreferenceSettingActivity extends PreferenceActivity {

	private final String TAG = "PreferenceSettingActivity";
	
	Context baseContext;
	
	PreferenceScreen loginPreferenceScreen ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference_setting);
		
		baseContext = getApplicationContext();
		//link ui variable
		linkUiVar();
		//bind listener
		bindListener();
	}
	


	private void linkUiVar() {
		// If no preference has this key, this is null and bindListener throws.
		loginPreferenceScreen = (PreferenceScreen)findPreference("checkbox_preference_Login");
	}
	
	private void bindListener() {
		loginPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {

	            // Returning false leaves the click unhandled, so the screen's default click
	            // handling still runs.
	            return false;
	        }
	        
	    });
	}
}
