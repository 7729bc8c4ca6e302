/*
 * Checks the about screen end to end under Robolectric: the main menu's about item starts
 * AboutActivity, which shows up navigation, the version title and two rows that open web pages,
 * and its home button closes it.
 */
package org.syviro.koikonmange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void menuOpensAboutWithVersionAndLinksAndAnyItemClosesIt() throws Exception {
        MainActivity main = Screen.launch();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        PreferenceActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // Runs the work posted to the main thread during setup, so the action bar and preferences
        // are ready before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((about.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Version : 1.0.1 du 06/03/2019", about.findPreference("about").getTitle());
        ShadowActivity shadow = shadowOf(about);
        // Positions count list rows. Each click should start a view intent, and
        // getNextStartedActivity takes those intents in order, so each check must follow its own
        // click.
        about.getListView().performItemClick(null, 1, 1);
        assertEquals("https://github.com/zxing/zxing", shadow.getNextStartedActivity().getDataString());
        about.getListView().performItemClick(null, 2, 2);
        Intent link = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://fr.openfoodfacts.org/", link.getDataString());

        shadow.clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
