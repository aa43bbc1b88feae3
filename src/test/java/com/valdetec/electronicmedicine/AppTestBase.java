/*
 * Gives every test class a new DataBaseHelper, routes the app's plain HTTP through one of two
 * local servers by the JVM proxy properties, runs the service the application queued, and polls
 * for results from background threads. The two servers are static and start once per JVM, so later
 * calls only repoint the proxy port. Switching between useContentServer and useMovedContentServer
 * inside a test therefore changes where the next request goes.
 */
package com.valdetec.electronicmedicine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: a new database per test, the content server stand-in, and waiting. */
abstract class AppTestBase {

    /**
     * Relative to the working directory, so the tests must run from the project root. These are
     * the files served under /emapp/wp-content/pdfs/.
     */
    static final File SERVED = new File("stubs/content-server/www/emapp/wp-content/pdfs");
    private static HttpServer server, moved;

    @Before
    public void newDatabase() throws Exception {
        // each test has a new application, and the helper is a singleton
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Points the app's fixed content server at the stand-in, with the JVM's proxy setting. */
    static void useContentServer() throws IOException {
        if (server == null) {
            // Port 0 lets the OS choose a free port, which proxy reads back from the server's
            // address.
            server = ContentServer.start(0, new File("stubs/content-server/www"));
        }
        proxy(server);
    }

    /** Points it at a host that has moved to https: every request gets a redirect that isn't followed. */
    static void useMovedContentServer() throws IOException {
        if (moved == null) {
            moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            moved.createContext("/", exchange -> {
                exchange.getResponseHeaders().set("Location", "https://www.content-server.example" + exchange.getRequestURI());
                // Length -1 sends the 301 with no body at all.
                exchange.sendResponseHeaders(301, -1);
                exchange.close();
            });
            moved.start();
        }
        proxy(moved);
    }

    private static void proxy(HttpServer to) {
        // These properties cover http requests only; https uses its own proxy properties, which
        // are left unset here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(to.getAddress().getPort()));
    }

    /** Runs the service that the application started, as the host would. */
    static void runTheStartedService() {
        // peekNextStartedService leaves the intent queued, so StartApp can still read it.
        // handleIntent runs the service on this thread before returning.
        Robolectric.buildIntentService(emappService.class, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
                .create().handleIntent();
    }

    static File localPdf(String name) {
        return new File(Environment.getExternalStorageDirectory(), "pdfs/" + name);
    }

    /** Runs the main looper until what a background thread hands to it has come. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted work runs. The final assert fails the test if done never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A favourites or search row: its name and the name of its icon. */
    static String row(ListView list, int position) {
        // A new row view from the adapter, so positions not laid out on screen can be read too.
        View row = list.getAdapter().getView(position, null, list);
        // The drawable's resource id, turned into its entry name, gives rows such as "Glasgow Coma
        // Scale scoringflash".
        int icon = shadowOf(((ImageView) row.findViewById(R.id.rectimage)).getDrawable()).getCreatedFromResId();
        return ((TextView) row.findViewById(R.id.realname)).getText() + " "
                + list.getResources().getResourceEntryName(icon);
    }
}
