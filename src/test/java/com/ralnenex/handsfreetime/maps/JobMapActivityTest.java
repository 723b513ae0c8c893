/*
 * Checks that a job's location can be set from an address search on JobMapActivity. A loopback
 * HTTP server answers every geocode request with one fixed result, and the app is pointed at it
 * through its base-URL preference. The test types a query, checks the single request that was
 * sent, taps the info window above the centred marker and reads the job back from the cache to
 * compare each address field and the coordinates.
 */
package com.ralnenex.handsfreetime.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.Intents;
import unnamed.SoundUtilsKt;

/** H5: the job's location picked on the map from a geocode answer. */
@RunWith(RobolectricTestRunner.class)
public class JobMapActivityTest {

    /**
     * One OK result whose address components each carry a type. The assertions expect the street
     * address to join the street number with the route's short name, the province to take its
     * short name and the country its long name.
     */
    private static final String ANSWER = "{\"status\":\"OK\",\"results\":[{"
            + "\"formatted_address\":\"12 Main St, Springfield, IL 62701, USA\","
            + "\"geometry\":{\"location\":{\"lat\":39.8,\"lng\":-89.65}},"
            + "\"address_components\":["
            + "{\"long_name\":\"12\",\"short_name\":\"12\",\"types\":[\"street_number\"]},"
            + "{\"long_name\":\"Main Street\",\"short_name\":\"Main St\",\"types\":[\"route\"]},"
            + "{\"long_name\":\"Springfield\",\"short_name\":\"Springfield\",\"types\":[\"locality\",\"political\"]},"
            + "{\"long_name\":\"Illinois\",\"short_name\":\"IL\",\"types\":[\"administrative_area_level_1\"]},"
            + "{\"long_name\":\"62701\",\"short_name\":\"62701\",\"types\":[\"postal_code\"]},"
            + "{\"long_name\":\"United States\",\"short_name\":\"US\",\"types\":[\"country\"]}]}]}";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Raw query string of each geocode request the server received, in arrival order.
     */
    private final List<String> queries = new ArrayList<>();
    private HttpServer server;

    /** The geocode API on loopback, named by the app's "geocodeBaseUrl" setting. */
    @Before
    public void serveGeocodes() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the
        // preference value.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/geocode/json", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Announcing the exact body length before writing lets the client read a complete
            // fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the activity built later already sees the loopback URL.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("geocodeBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap; the main looper is then
        // idled for a second so anything the tap posted with a delay runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSearchedAddressTappedOnTheMapIsWrittenToTheJob() {
        // The platform geocoder is absent here, so the lookup goes to the geocode API.
        ShadowGeocoder.setIsPresent(false);
        // AsyncTasks now run on the calling thread, so the geocode lookup completes within the
        // idle after the search.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(context).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Saved to the cache before the activity is built, so the map intent and the later lookup
        // by job.id refer to a stored job.
        Job job = new Job(0L, null, null, false, 0, null, 16383);
        job.name = "Bakery";
        SoundUtilsKt.getEasyHours(context).getComponent().getCache().saveJob(job);
        JobMapActivity activity = Robolectric.buildActivity(JobMapActivity.class, Intents.map(context, job)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText query = activity.findViewById(R.id.searchToolbar).findViewById(R.id.textView);
        query.setText("12 Main St Springfield");
        // IME_ACTION_SEARCH on the toolbar's text field starts the lookup.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queries.size());
        // Spaces in the query arrive form-encoded as plus signs.
        assertTrue(queries.get(0), queries.get(0).contains("address=12+Main+St+Springfield"));

        // The answer's marker is centred with its info window open above it; a tap there applies it.
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // Drawing the map view into an offscreen bitmap of its own size makes it render before the
        // tap lands on it.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        float density = activity.getResources().getDisplayMetrics().density;
        int flagHeight = ContextCompat.getDrawable(activity, R.drawable.waypoint_flag_311).getIntrinsicHeight();
        // The tap point is the map centre raised by the flag drawable's height plus 16 dp: with
        // density 2, a 40 px flag and a 1000 px high map, y = 500 - 40 - 32 = 428.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - flagHeight - 16 * density);

        // Read back from the app cache by the saved job's id, so the assertions see what the
        // activity wrote.
        Job stored = SoundUtilsKt.getEasyHours(context).getComponent().getCache().getJob(job.id);
        assertEquals("12 Main St", stored.streetAddress);
        assertEquals("Springfield", stored.city);
        assertEquals("IL", stored.province);
        assertEquals("62701", stored.postalCode);
        assertEquals("United States", stored.country);
        assertEquals(39.8, stored.latitude, 1e-9);
        assertEquals(-89.65, stored.longitude, 1e-9);
    }
}
