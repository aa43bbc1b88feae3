/*
 * Adds two favourites through OpenPDF's button, opens the favourites list, and drives it with
 * synthetic touches. A tap on a row should start OpenPDF for that row's file, and a tap below the
 * rows should start nothing. A rightward drag across a row should remove that row. touch builds
 * each gesture at one height as DOWN, MOVEs and UP, and middle picks a row's vertical centre.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourites list, its taps and its right swipes. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestBase {

    @Test
    public void favouritesAreListedOpenedByATapAndDeletedByARightSwipe() throws Exception {
        OpenPDFTest.open("asthma.pdf").findViewById(R.id.favouriteButton).performClick();
        OpenPDFTest.open("gcs.pdf").findViewById(R.id.favouriteButton).performClick();

        FavouritesActivity favourites = Robolectric.setupActivity(FavouritesActivity.class);
        ListView list = ((ListFragment) favourites.getSupportFragmentManager().findFragmentById(R.id.favouritesFragment)).getListView();
        // Waits until both rows are laid out as children, because the list fills later than setup
        // returns.
        await(() -> list.getChildCount() == 2);
        // gcs.pdf, added last, is expected as row 0: newest first.
        assertEquals("Glasgow Coma Scale scoringflash", row(list, 0));
        assertEquals("Acute Asthma guidelinesflash", row(list, 1));

        // Down and up at the same x make a tap, here 50 px under the second row, where there is no
        // row.
        touch(list, list.getChildAt(1).getBottom() + 50, 10, 10);
        assertNull(shadowOf(favourites).getNextStartedActivity()); // below the last row
        touch(list, middle(list.getChildAt(1)), 10, 10);
        Intent pdf = shadowOf(favourites).getNextStartedActivity();
        assertEquals(OpenPDF.class.getName(), pdf.getComponent().getClassName());
        assertEquals("asthma.pdf", pdf.getStringExtra("image"));

        // x goes 10, 100, 200, 300 over 60 ms: a right swipe on row 0. The count is awaited, not
        // read at once, since the delete shows only after later main-looper work.
        touch(list, middle(list.getChildAt(0)), 10, 100, 200, 300);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Acute Asthma guidelinesflash", row(list, 0));
    }

    static float middle(View row) {
        return row.getTop() + row.getHeight() / 2f;
    }

    /** A touch at y from one x to the next, 20 ms apart. */
    static void touch(ListView list, float y, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and any between MOVE. With two xs there is no
            // MOVE; with one, only a DOWN is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // downTime stays start for the whole gesture while eventTime grows 20 ms a step, for
            // example 0, 20, 40, 60 ms for four xs. The last argument is metaState 0.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, action, xs[i], y, 0));
        }
    }
}
