/*
 * Every test class here extends this base and runs under Robolectric. The first @Before copies
 * four data files into a temporary directory, starts ErrandServer on a free port, and points the
 * app's base-URL property at it. The server, the directory and the original setting then stay in
 * static fields for the rest of the JVM. Before each test the default EventBus is cleared and
 * billing answers unpaid; after each test the setting is written back. The helpers drive the main
 * looper, launch activities, find nested page fragments, read text and call the backend directly.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.errand.fragments.ErrandBuyFragment;
import com.ixdelin.mobile.stubs.BillingStandIn;
import com.ixdelin.mobile.stubs.server.ErrandServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against one in-process backend stand-in, on a copy of its data,
 * for the whole test JVM (the app's API singletons keep the first base URL).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ErrandTestBase {
    /**
     * Static and created once; null marks the first test of the JVM, and every later test reuses
     * the server and its data, including changes earlier tests made to orders.
     */
    private static ErrandServer server;
    private static Path dataDir;
    /**
     * The setting.json text as copied, read before any test rewrites it; restoreSetting and
     * originalSetting both return to it.
     */
    private static String setting;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            dataDir = Files.createTempDirectory("errand-data");
            for (String name : new String[]{"setting.json", "addresses.json", "places.json", "orders.json"}) {
                Files.copy(Paths.get("stubs/server/data", name), dataDir.resolve(name));
            }
            setting = new String(Files.readAllBytes(dataDir.resolve("setting.json")), StandardCharsets.UTF_8);
            // Port 0 lets the server pick a free port, which getPort then reads back for the URL.
            server = new ErrandServer(dataDir).start(0);
            System.setProperty(CommonLibApp.BASE_URL_PROPERTY, "http://localhost:" + server.getPort() + "/");
        }
        // a fresh bus: screens of earlier tests may still be registered
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Reflection clears the static default instance, so the next EventBus.getDefault() builds
        // a new bus.
        bus.setAccessible(true);
        bus.set(null, null);
        // Payments answer unpaid unless a test switches them, so one test's answer never carries
        // into the next.
        BillingStandIn.answerPaidForTest(false);
    }

    @After
    public void restoreSetting() throws IOException {
        // Also brings the file back after a test deleted it, since writeSetting writes it anew.
        writeSetting(setting);
    }

    /** Replaces the backend's setting.json; null removes it. */
    protected static void writeSetting(String json) throws IOException {
        if (json == null) {
            Files.deleteIfExists(dataDir.resolve("setting.json"));
        } else {
            Files.write(dataDir.resolve("setting.json"), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    protected static String originalSetting() {
        return setting;
    }

    /** Calls the backend directly, for a test's own setup and checks. */
    protected static JsonElement backend(String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url("http://localhost:" + server.getPort() + "/" + path);
        // A null json sends no body, which OkHttp accepts only for methods such as GET that take
        // none.
        request.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The body is parsed as JSON whatever the status code, and try-with-resources closes
            // the response.
            return JsonParser.parseString(response.body().string());
        }
    }

    /** Runs the main looper, with short waits for the io threads, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs tasks already posted to the main thread; results posted from io threads
            // only show up after a sleep and another idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // Without an intent, an explicit one for the class is built; setup then takes the activity
        // through creation until it is resumed and visible.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
        return controller.setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        // Idling first lets a click's posted work start the activity before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the address list the page asked for, taps its row at position and hands the result
     * back to the page's activity, as the platform does.
     */
    protected static void chooseAddress(Activity host, Class<? extends AddressActivity> type, int position) {
        // Must follow the page's startActivityForResult call; the same request intent is passed
        // back to receiveResult so the result matches the request.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        AddressActivity list = launch(type, request.intent);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_address);
        // getChildAt indexes laid-out rows, so the wait needs both the data and the child at that
        // position; this matches the adapter position while the list sits at its top.
        idleUntil(() -> rows.getAdapter().getItemCount() > position && rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        // Looks exactly one level down, among the children of each top-level fragment; a page
        // elsewhere is not found and the method returns null.
        for (Fragment root : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : root.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return (F) child;
                }
            }
        }
        return null;
    }

    /** The buy page's view, once the home has built it. */
    protected static View buyPage(FragmentActivity home) {
        ErrandBuyFragment buy = page(home, ErrandBuyFragment.class);
        // Null until the fragment exists and has created its view.
        return buy == null ? null : buy.getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the page's submit button and answers the toast it showed at once, or null. */
    protected static String submit(View page) {
        // The reset keeps a toast from an earlier step from being returned.
        ShadowToast.reset();
        page.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean visible(View view) {
        // A null view counts as not visible, and so do INVISIBLE and GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
