/*
 * Runs the service queued at start and expects every file the content server holds to be copied
 * into pdfs/, while a file already there stays as it was. The second test checks that a redirect
 * reply leaves no file behind, so a later run against the real server still fetches it.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service that the app starts fetches the PDFs that are not in pdfs/ yet. */
@RunWith(RobolectricTestRunner.class)
public class EmappServiceTest extends AppTestBase {

    @Test
    public void theStartedServiceFetchesEveryMissingPdfAndKeepsThoseThere() throws Exception {
        useContentServer();
        localPdf("").mkdirs();
        // The kept gcs.pdf has other bytes than the served one, so an overwrite would show up as
        // the served content instead of "kept".
        Files.write(localPdf("gcs.pdf").toPath(), "kept".getBytes());

        runTheStartedService();

        for (File served : SERVED.listFiles()) {
            byte[] expected = served.getName().equals("gcs.pdf") ? "kept".getBytes() : Files.readAllBytes(served.toPath());
            assertArrayEquals(served.getName(), expected, Files.readAllBytes(localPdf(served.getName()).toPath()));
        }
    }

    @Test
    public void aRedirectIsNotKeptAsThePdfSoTheNextStartFetchesIt() throws Exception {
        useMovedContentServer();
        localPdf("").mkdirs();
        runTheStartedService();
        // After the redirect, no file exists under the name, so the next run below sees gcs.pdf as
        // missing.
        assertFalse(localPdf("gcs.pdf").exists());

        useContentServer();
        runTheStartedService();
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "gcs.pdf").toPath()), Files.readAllBytes(localPdf("gcs.pdf").toPath()));
    }
}
