/*
 * Plays a device start under Robolectric. It routes traffic to the local content server, takes the
 * service intent the application queued and runs it. It then builds whatever activity the manifest
 * names as launcher and prints each TextView's text in that window, depth first. Nothing is
 * asserted, so it fails only if a step throws.
 */
package com.valdetec.electronicmedicine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric, the host here, creates the manifest's application, runs the
 * service that it starts, launches the launcher activity and prints what the first screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestBase.useContentServer();
        Application app = RuntimeEnvironment.getApplication();
        // Peeked, so runTheStartedService still finds the same intent in the queue.
        Intent service = shadowOf(app).peekNextStartedService();
        AppTestBase.runTheStartedService();
        System.out.println(app.getClass().getSimpleName() + " started " + service.getComponent().getShortClassName()
                + ", which left these PDFs: " + String.join(" ", AppTestBase.localPdf("").list()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by the name in the launch intent, so the start follows the
        // manifest.
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println(first.getClass().getSimpleName() + " shows:");
        print(first.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        // The condition checks for a ViewGroup on every pass, so a plain view's children are never
        // walked. Each view prints before the views nested inside it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
