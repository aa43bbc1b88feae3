/*
 * Opens each section activity, reads its header image and its row titles through the adapter, and
 * clicks rows to see which activity they start. A row with children is expected to reopen the same
 * activity with the child level's ID, a PDF row to open OpenPDF, and a web row to open
 * WebViewActivity. The URL the viewer loaded is read from the WebView's shadow. click and
 * loadedUrl chain, so a level or link can be followed in one line.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The five section lists, where their rows lead, and the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class SectionListTest extends AppTestBase {

    /**
     * The sepsis link as the app holds it, used to build the expected viewer URL.
     */
    static final String SEPSIS = "http://www.content-server.example/emapp/wp-content/pdfs/sepsis.pdf";

    @Test
    public void eachSectionListsItsPlistUnderItsHeader() {
        // Without an ID extra, each activity is expected to show its top level, in this order.
        assertList(Robolectric.setupActivity(BedsideActivity.class), R.drawable.bedsideflash, "Resuscitation", "Anaphylaxis");
        assertList(Robolectric.setupActivity(ScoringTablesActivity.class), R.drawable.scoringflash, "Glasgow Coma Scale", "Neonatal", "CURB-65");
        assertList(Robolectric.setupActivity(CDUActivity.class), R.drawable.cduflash, "Chest Pain Pathway", "Head Injury");
        assertList(Robolectric.setupActivity(GuidelinesActivity.class), R.drawable.guidelinesflash, "Respiratory", "Sepsis");
        assertList(Robolectric.setupActivity(MoreActivity.class), R.drawable.morelistflash, "Drug Doses", "Useful Links");
    }

    @Test
    public void aRowWithChildrenOpensItsLevelAndAPdfRowOpensOpenPDF() {
        // Row 1 of the scoring tables, Neonatal, has children, so it starts the same activity
        // again with ID "1".
        Intent level = click(Robolectric.setupActivity(ScoringTablesActivity.class), 1);
        assertEquals(ScoringTablesActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("1", level.getStringExtra("ID"));

        // The intent returned by the click builds the next level.
        ListActivity neonatal = Robolectric.buildActivity(ScoringTablesActivity.class, level).setup().get();
        assertList(neonatal, R.drawable.scoringflash, "APGAR Score");
        Intent pdf = click(neonatal, 0);
        assertEquals(OpenPDF.class.getName(), pdf.getComponent().getClassName());
        assertEquals("apgar.pdf", pdf.getStringExtra("image"));
    }

    @Test
    public void webRowsOpenTheirLinkDirectlyOrAPdfThroughGoogleDocs() {
        Intent web = click(Robolectric.setupActivity(GuidelinesActivity.class), 1);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("true", web.getStringExtra("googledocs"));
        // The sepsis link is percent-encoded inside the viewer URL, as WebViewActivity builds it.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(SEPSIS), loadedUrl(web));

        // More's row 1, Useful Links, opens a level whose first row is a plain web link.
        ListActivity links = Robolectric.buildActivity(MoreActivity.class, click(Robolectric.setupActivity(MoreActivity.class), 1)).setup().get();
        web = click(links, 0);
        // Any value other than "true" makes the viewer load the link unchanged.
        assertEquals("false", web.getStringExtra("googledocs"));
        assertEquals("http://www.resus.org.uk/", loadedUrl(web));
    }

    static void assertList(ListActivity list, int header, String... titles) {
        ImageView flash = list.findViewById(R.id.bigflash);
        // Compares resource ids through the drawable's shadow, since a Drawable doesn't keep the
        // id it came from.
        assertEquals(header, shadowOf(flash.getDrawable()).getCreatedFromResId());
        ListView lv = list.getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, so every row's title is read, not just the
            // rows on screen.
            shown.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList(titles), shown);
    }

    static Intent click(ListActivity list, int position) {
        ListView lv = list.getListView();
        // The position is passed as both position and id, and the started intent is taken off the
        // queue.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    static String loadedUrl(Intent web) {
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // WebViewActivity sets the WebView itself as its content, so it is the content frame's
        // only child.
        WebView view = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView loads nothing; its shadow records the last URL given to loadUrl.
        return shadowOf(view).getLastLoadedUrl();
    }
}
