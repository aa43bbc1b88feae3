/*
 * Checks the start chain. The manifest's application queues emappService and names
 * DisclaimerActivity as launcher. The disclaimer's buttons go home or to HomeMenu. HomeMenu's
 * numbered buttons open their sections, and search is wired to SearchActivity through manifest
 * meta-data.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the disclaimer and the home menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void appStartsTheServiceAndLaunchesTheDisclaimer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof emappApp);
        // get, unlike peek, takes the service intent off the queue.
        assertEquals(emappService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DisclaimerActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void declineGoesHomeAndAcceptOpensTheMenu() {
        DisclaimerActivity disclaimer = Robolectric.setupActivity(DisclaimerActivity.class);
        disclaimer.findViewById(R.id.btnDeclineDisclaimer).performClick();
        // Decline starts the home screen through CATEGORY_HOME and leaves the disclaimer open
        // under it.
        assertTrue(shadowOf(disclaimer).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(disclaimer.isFinishing());

        disclaimer.findViewById(R.id.btnAcceptDisclaimer).performClick();
        assertEquals(HomeMenu.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());
        // Accept opens HomeMenu and finishes the disclaimer.
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void menuButtonsOpenTheirActivitiesAndSearchGoesToSearchActivity() throws Exception {
        HomeMenu menu = Robolectric.setupActivity(HomeMenu.class);
        // Entry i is Button(i+1); null marks Button4 and Button6, which the layout is expected to
        // lack.
        String[] opened = {"BedsideActivity", "ScoringTablesActivity", "CDUActivity", null,
                "GuidelinesActivity", null, "FavouritesActivity", "MoreActivity"};
        for (int i = 0; i < opened.length; i++) {
            // Looked up by name at run time: a missing id gives 0 from getIdentifier, and
            // findViewById then gives null.
            View button = menu.findViewById(menu.getResources().getIdentifier("Button" + (i + 1), "id", menu.getPackageName()));
            if (opened[i] == null) {
                assertNull(button);
            } else {
                button.performClick();
                // Expected names are built from HomeMenu.PKG, which must match the package of
                // these activities.
                assertEquals(HomeMenu.PKG + "." + opened[i], shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            }
        }

        PackageManager pm = menu.getPackageManager();
        ActivityInfo home = pm.getActivityInfo(new ComponentName(menu, HomeMenu.class), PackageManager.GET_META_DATA);
        // HomeMenu's default_searchable meta-data sends searches started there to .SearchActivity.
        assertEquals(".SearchActivity", home.metaData.getString("android.app.default_searchable"));
        // setPackage limits the match to this app's ACTION_SEARCH handler.
        ResolveInfo search = pm.resolveActivity(new Intent(Intent.ACTION_SEARCH).setPackage(menu.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(SearchActivity.class.getName(), search.activityInfo.name);
        // The handler's searchable meta-data must point at res/xml/searchable.
        assertEquals(R.xml.searchable, search.activityInfo.metaData.getInt("android.app.searchable"));
    }
}
