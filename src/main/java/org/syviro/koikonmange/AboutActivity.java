/*
 * Shows an about screen built from the preferences XML resource. It puts the installed package's
 * version name in the title of the "about" entry and turns the "zxing" and "off" entries into
 * links that open a web page in a viewer app. Selecting any options menu item closes the screen.
 */
package org.syviro.koikonmange;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

public class AboutActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Preference versionNumber = findPreference("about");
        // Starts empty so that the concatenation below yields just the version name. If the
        // package lookup fails, the title reads "Version : no version" instead.
        String version = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = version + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NameNotFoundException", e.getLocalizedMessage());
            version = "no version";
        }
        versionNumber.setTitle("Version : " + version);
        Preference zxing = findPreference("zxing");
        // Not persistent, so clicking this entry stores no value in the shared preferences.
        zxing.setPersistent(false);
        zxing.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("https://github.com/zxing/zxing");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs after the page is opened.
                return false;
            }
        });
        Preference off = findPreference("off");
        off.setPersistent(false);
        off.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("https://fr.openfoodfacts.org/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar's up button, finishes this activity and
        // returns to the scanner.
        this.finish();
        return true;
    }

}
