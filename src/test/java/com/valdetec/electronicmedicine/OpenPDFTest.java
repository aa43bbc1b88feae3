/*
 * Drives OpenPDF, whose intent names the file in the "image" extra, through its open, email and
 * favourite buttons. With the file already in pdfs/, the buttons are expected to start a PDF
 * viewer or a share chooser at once. With the file missing, they first download it from the
 * content server off the main thread, so the tests await the started activity or a toast. A 404 or
 * a redirect must leave no file and keep the screen open.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The PDF screen, with a local PDF and with one that it downloads. */
@RunWith(RobolectricTestRunner.class)
public class OpenPDFTest extends AppTestBase {

    static OpenPDF open(String name) {
        // A new activity on each call. Screens opened in one test share the one database, so a
        // favourite saved by one is seen by the next.
        return Robolectric.buildActivity(OpenPDF.class, new Intent().putExtra("image", name)).setup().get();
    }

    @Test
    public void aLocalPdfIsShownEmailedAndMadeAFavourite() throws Exception {
        File pdf = localPdf("asthma.pdf");
        pdf.getParentFile().mkdirs();
        // Four bytes are enough, because the test checks only the intents that point at the file.
        Files.write(pdf.toPath(), "%PDF".getBytes());
        OpenPDF screen = open("asthma.pdf");

        screen.findViewById(R.id.OpenPdfButton).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A file Uri of the local copy, with the PDF MIME type below.
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());

        screen.findViewById(R.id.EmailPdfButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT, and the attachment is in that
        // intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));

        View favourite = screen.findViewById(R.id.favouriteButton);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        // A new screen for the same file hides the button once the file is a favourite.
        assertEquals(View.GONE, open("asthma.pdf").findViewById(R.id.favouriteButton).getVisibility());
    }

    @Test
    public void openAndEmailDownloadAMissingPdfThenShowOrSendIt() throws Exception {
        useContentServer();
        localPdf("").mkdirs(); // made by emappService at start
        OpenPDF screen = open("copd.pdf");
        screen.findViewById(R.id.OpenPdfButton).performClick();
        // Uses peek, not get, so the awaited intent stays queued for the assert below to take.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(localPdf("copd.pdf")), shadowOf(screen).getNextStartedActivity().getData());
        // The whole served file has arrived, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "copd.pdf").toPath()), Files.readAllBytes(localPdf("copd.pdf").toPath()));

        OpenPDF mail = open("gcs.pdf");
        mail.findViewById(R.id.EmailPdfButton).performClick();
        await(() -> shadowOf(mail).peekNextStartedActivity() != null);
        Intent send = shadowOf(mail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(localPdf("gcs.pdf")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPdfTheServerLacksOrRedirectsIsNotKeptAndTheUserIsTold() throws Exception {
        useContentServer();
        localPdf("").mkdirs();
        OpenPDF screen = open("missing.pdf");
        screen.findViewById(R.id.OpenPdfButton).performClick();
        // Awaits any toast, then checks its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(localPdf("missing.pdf").exists());
        // isFinishing is false, so the failure does not close the screen.
        assertFalse(screen.isFinishing());

        useMovedContentServer();
        // Reset so the await below sees a toast from this second attempt and not the one left from
        // the first.
        ShadowToast.reset();
        OpenPDF moved = open("copd.pdf");
        moved.findViewById(R.id.OpenPdfButton).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(localPdf("copd.pdf").exists());
        // No viewer starts and no file is kept: the 301 reply is not taken as the PDF.
        assertNull(shadowOf(moved).getNextStartedActivity());
    }
}
