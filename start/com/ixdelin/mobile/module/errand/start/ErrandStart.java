/*
 * Drives one screen end to end as a single Robolectric test method and reports it as console text.
 * start() brings up the local HTTP server, sets the base-address system property, grants location
 * permission with a simulated fix, builds the activity named by system properties, then pumps the
 * main looper before reading the result. print() walks the window's view tree depth first in child
 * order, and screenshot() renders the same decor view into a bitmap. The server is stopped in a
 * finally block, so it ends whatever the launch, printing or drawing does.
 */
package com.ixdelin.mobile.module.errand.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.stubs.server.ErrandServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: start.sh runs it alone. It starts the backend stand-in on a free
 * localhost port, points the app at it, launches one activity under Robolectric (the start.activity
 * property; start.bill and start.type for the order detail), waits for its network answers and
 * prints what the screen shows, then writes a PNG screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class ErrandStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The data directory is resolved against the
        // working directory.
        ErrandServer server = new ErrandServer(Paths.get("stubs/server/data")).start(0);
        // The address uses getPort(), the port actually bound, not the 0 asked for, and keeps the
        // trailing slash.
        System.setProperty(CommonLibApp.BASE_URL_PROPERTY, "http://localhost:" + server.getPort() + "/");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // a device with location on and a last known fix, as the buy page asks for it
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.5431);
            fix.setLongitude(114.0579);
            // AMapLocationClient keeps the provider fix with the newest time, so a current
            // timestamp lets this fix win.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

            // The name must be a simple class name in the activities package. An unknown name
            // throws ClassNotFoundException, and a class that is not an Activity throws
            // ClassCastException from asSubclass.
            String name = System.getProperty("start.activity", "ErrandRootActivity");
            Class<? extends Activity> type = Class.forName("com.ixdelin.mobile.module.errand.activities." + name).asSubclass(Activity.class);
            // The bill number defaults to "" and the type defaults to 0. A start.type that is not
            // a number makes parseInt throw before any activity is built.
            Intent intent = new Intent(app, type)
                    .putExtra("bill_num", System.getProperty("start.bill", ""))
                    .putExtra("type", Integer.parseInt(System.getProperty("start.type", "0")));
            // setup() runs the activity through create, start, resume and visible, so the view
            // tree exists before the looper is pumped.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Forty rounds of a real 100 ms sleep and a 100 ms looper idle give about 4 s of wall
            // time and 4 s of simulated clock. The server threads can answer in that time, and
            // main-thread posts such as the location callback can run.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            System.out.println("== " + name + " (" + activity.getTitle() + ") ==");
            print(activity.getWindow().getDecorView());
            // The latest dialog may already have been dismissed, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            // screenshot catches its own failures, so a drawing error never skips the server stop.
            screenshot(activity.getWindow().getDecorView(), new File("target/start-" + name + ".png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Prints each non-empty text on its own line in tree order. A view with no visible area, such
     * as one scrolled off screen, is skipped together with its children.
     */
    private static void print(View view) {
        // only what is on screen: shown, and not scrolled off (e.g. a pager's other page)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, File file) {
        try {
            // createBitmap throws IllegalArgumentException when the root has zero width or height.
            // That happens if layout never ran, and the catch below reports it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist; otherwise FileOutputStream throws and only
            // the notice below is printed.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("== no screenshot here: " + e);
        }
    }
}
