/*
 * Starts SearchActivity with an ACTION_SEARCH intent, as the system search would, and waits for
 * its list's cursor. The rows are read as name plus icon. The tests expect only PDFs whose text
 * holds the words, ordered by number of hits, with every word of the first five required and case
 * ignored. A tap on a row is expected to open OpenPDF.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-text search over the PDFs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /**
     * Kept so a test can read the activity's started intents after search returns.
     */
    SearchActivity activity;

    ListView search(String query) throws InterruptedException {
        activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.searchFragment);
        // The cursor arrives after setup. Until then the adapter has no cursor and counts zero
        // rows, so reading at once would see an empty list.
        await(() -> ((SimpleCursorAdapter) fragment.getListAdapter()).getCursor() != null);
        return fragment.getListView();
    }

    List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    @Test
    public void pdfsHoldingTheWordAreListedMostHitsFirstAndOpenOnATap() throws Exception {
        ListView list = search("asthma");
        assertEquals(Arrays.asList("Acute Asthma guidelinesflash", "Anaphylaxis bedsideflash"), rows(list));

        // Taps row 1, the anaphylaxis row, passing 0 as the id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPDF.class.getName(), pdf.getComponent().getClassName());
        assertEquals("anaphylaxis.pdf", pdf.getStringExtra("image"));
    }

    @Test
    public void everyOneOfTheFirstFiveWordsMustMatch() throws Exception {
        // Mixed case with two words, both held by two PDFs. The rows are sorted because only
        // membership is checked here.
        List<String> both = rows(search("Oxygen SALBUTAMOL"));
        Collections.sort(both);
        assertEquals(Arrays.asList("Acute Asthma guidelinesflash", "COPD Exacerbation guidelinesflash"), both);
        // Six words, where the sixth matches nothing, still list the asthma PDF, so words after
        // the fifth don't filter.
        assertEquals(Arrays.asList("Acute Asthma guidelinesflash"), rows(search("asthma oxygen salbutamol steroids peak unmatched")));
        // A word no PDF holds gives an empty list, not an error.
        assertEquals(0, search("unmatched").getAdapter().getCount());
    }
}
