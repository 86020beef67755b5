/*
 * Robolectric tests, run under HostApplication, that build the main and ambient screens, tap list
 * rows and check the started intents, drawn rows, pager dots and Parse requests. A local HTTP
 * server at the parse_server address is started by the first test and reused by the rest; it
 * answers every Parse call and logs it in requests, and config decides whether the config fetch
 * succeeds. Watches are paired through the "watches" property read by the Wearable stub, and
 * unpair resets it after each test.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.sun.net.httpserver.HttpServer;

import dd.watchdesigner.anchor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppTest {

    private static HttpServer parse;
    /**
     * Entries look like "GET /parse/config failed"; copy-on-write because the server's thread adds
     * while tests read.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Null makes the config endpoint answer 400; volatile as the server's thread reads it.
     */
    private static volatile String config;

    /**
     * Answers Parse's REST calls where the app's setting points, for every test, so that no call
     * is refused and retried into a later test: the config, or an error while there is none.
     */
    @Before
    public void serveParse() throws Exception {
        // Reset on every test, even with the server already running, so one test's log or config
        // never reaches the next.
        requests.clear();
        config = null;
        if (parse != null) {
            return;
        }
        // The string must name a port: URI.getPort gives -1 without one, which InetSocketAddress
        // rejects.
        URI server = URI.create(RuntimeEnvironment.getApplication().getString(R.string.parse_server));
        parse = HttpServer.create(new InetSocketAddress(server.getHost(), server.getPort()), 0);
        // Contexts match by path prefix, so every Parse endpoint under this path reaches the
        // handler.
        parse.createContext(server.getPath(), exchange -> {
            // Only a path ending in /config can fail; any other call, such as an event POST, gets
            // {} with 200.
            String body = exchange.getRequestURI().getPath().endsWith("/config") ? config : "{}";
            byte[] answer = (body != null ? body : "{\"code\":1,\"error\":\"down\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(body != null ? 200 : 400, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            // Logged after the reply is written, so an awaited entry means the client already had
            // its answer.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (body != null ? "" : " failed"));
        });
        parse.start();
    }

    @After
    public void unpair() {
        // So no later test sees this test's watches or sends.
        System.clearProperty("watches");
        Wearable.MessageApi.received.clear();
    }

    @Test
    public void mainScreenShowsHeaderPreviewsIndicatorAndOptions() {
        ListView list = start(MainActivity.class).findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(Cons.TITLE, ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals(Cons.DESIGNER, ((TextView) header.findViewById(R.id.signature)).getText().toString());
        assertEquals(Cons.PREVIEW_COUNT, ((ViewPager) header.findViewById(R.id.pager)).getAdapter().getCount());
        // Five dots: three shown, with the current page 0 drawn from paging_on, and two GONE.
        assertEquals("on off off - - ", dots(list));
        assertEquals("More watch faces: See our other watch faces in the store; Ambient mode: Choose what the watch"
                + " shows when it dims; Contact us: Send us an email; Rate: Rate this watch face in the store; ", items(list, 1));
    }

    @Test
    public void pagingMovesTheIndicator() {
        ListView list = start(MainActivity.class).findViewById(R.id.list);
        ((ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("off off on - - ", dots(list));
    }

    @Test
    public void moreWatchFacesOpensTheDefaultStoreSearch() {
        assertEquals("market://search?q=pub:SampleStudio", tap(start(MainActivity.class), 1));
    }

    @Test
    public void ambientModeOpensItsScreen() {
        assertEquals(SettingAmbientActivity.class.getName(), tap(start(MainActivity.class), 2));
    }

    @Test
    public void contactUsOpensTheDefaultMailLinkWithTheTitle() {
        assertEquals("mailto:support@studio.example?subject=[WatchFace:Anchor]", tap(start(MainActivity.class), 3));
    }

    @Test
    public void rateOpensTheStorePageOfTheRunningPackage() {
        // The store id is the application package, not the dd.watchdesigner package of the
        // classes.
        assertEquals("market://details?id=dd.watchdesigner.anchor", tap(start(MainActivity.class), 4));
    }

    @Test
    public void aHeaderTapDoesNothing() {
        // Position 0 is the header, so nothing starts and tap returns null.
        assertNull(tap(start(MainActivity.class), 0));
    }

    @Test
    public void startsTheWatchService() {
        Intent service = shadowOf(start(MainActivity.class)).getNextStartedService();
        assertEquals("dd.watchdesigner.service.WatchService", service.getComponent().getClassName());
    }

    @Test
    public void opensAndOptionTapsAreTracked() throws Exception {
        tap(start(MainActivity.class), 2);
        // Events are sent in the background, so await polls for both POSTs; tapping position 2 is
        // expected to post one named youtube_howto.
        await(() -> requests.contains("POST /parse/events/AppOpened") && requests.contains("POST /parse/events/youtube_howto"));
    }

    @Test
    public void remoteConfigReplacesDefaultsAndOutlivesAFailedFetch() throws Exception {
        // The literal Cons.TITLE in the remote link is expected to become the title, giving
        // subject=Anchor below.
        config = "{\"params\":{\"uri_more_watch\":\"market://search?q=pub:Remote\","
                + "\"uri_send_email\":\"mailto:remote@studio.example?subject=Cons.TITLE\"}}";
        Activity first = start(MainActivity.class);
        // The fetch runs in the background, so await repeats the tap until the remote link
        // replaces the default.
        await(() -> "market://search?q=pub:Remote".equals(tap(first, 1)));
        assertEquals("mailto:remote@studio.example?subject=Anchor", tap(first, 3));

        config = null;
        Activity second = start(MainActivity.class);
        await(() -> requests.contains("GET /parse/config failed"));
        // Lets a late result of the failed fetch reach the main thread, so the check cannot pass
        // by running too early.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pub:Remote", tap(second, 1));
    }

    @Test
    public void ambientScreenListsTheFiveModesAndBackLeavesAndDisconnects() {
        ActivityController<SettingAmbientActivity> screen = Robolectric.buildActivity(SettingAmbientActivity.class).setup();
        Activity ambient = screen.get();
        assertEquals("Full: The whole watch face; Hour and minute: The watch face with hour and minute hands only;"
                + " Simple analog: Plain hour and minute hands; Simple digital: Plain digital time, 12-hour;"
                + " Simple digital 24h: Plain digital time, 24-hour; ", items(ambient.findViewById(R.id.list), 0));
        ambient.findViewById(R.id.back).performClick();
        assertTrue(ambient.isFinishing());
        screen.destroy();
        // The client is read from the private field mGoogleApiClient, so renaming that field
        // breaks this test.
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(ambient, "mGoogleApiClient")).isConnected());
    }

    @Test
    public void aModeTapReachesEachPairedWatchOnceAndNoneWhenNoneIsPaired() throws Exception {
        // With no watches property the stub finds no nodes; settle waits for the background send
        // before counting.
        tap(start(SettingAmbientActivity.class), 1);
        HostApplication.settle();
        assertEquals(0, Wearable.MessageApi.received.size());

        System.setProperty("watches", "w1,w2");
        tap(start(SettingAmbientActivity.class), 4);
        HostApplication.settle();
        // Sorted because the order in which the two watches are reached is not fixed.
        Collections.sort(Wearable.MessageApi.received);
        assertEquals(Arrays.asList("w1 received /setting/ambient_mode/simple_digital_24",
                "w2 received /setting/ambient_mode/simple_digital_24"), Wearable.MessageApi.received);
    }

    private static Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The data, or else the class, of what a tap on the list's position opens. */
    private static String tap(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, position, 0);
        // getNextStartedActivity removes what it returns, so each call sees only this tap's start;
        // a data URI wins over the component.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData() != null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

    /** "title: description; " for each item from the first, each with its icon. */
    private static String items(ListView list, int first) {
        String items = "";
        for (int i = first; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // Fails the test if any row's icon has no drawable.
            assertNotNull(((ImageView) item.findViewById(R.id.icon)).getDrawable());
            items += ((TextView) item.findViewById(R.id.title)).getText() + ": "
                    + ((TextView) item.findViewById(R.id.description)).getText() + "; ";
        }
        return items;
    }

    /**
     * A visible dot counts as on only if its drawable was created from paging_on.
     */
    private static String dots(ListView list) {
        LinearLayout indicator = ((View) list.getParent()).findViewById(R.id.pager_indicator);
        String dots = "";
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ImageView dot = (ImageView) indicator.getChildAt(i);
            dots += dot.getVisibility() == View.GONE ? "- "
                    : shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.paging_on ? "on " : "off ";
        }
        return dots;
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds, idling the main looper so results posted
        // from background threads run; a timeout prints every logged request.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(requests.toString(), done.getAsBoolean());
    }
}
