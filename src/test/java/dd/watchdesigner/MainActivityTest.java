package dd.watchdesigner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dd.watchdesigner.anchor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MainActivityTest {

    private HttpServer parse;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile String config;

    @After
    public void stopParse() {
        if (parse != null) {
            parse.stop(0);
        }
    }

    @Test
    public void mainScreenShowsHeaderPreviewsIndicatorAndOptions() {
        ListView list = start().findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(Cons.TITLE, ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals(Cons.DESIGNER, ((TextView) header.findViewById(R.id.signature)).getText().toString());
        assertEquals(Cons.PREVIEW_COUNT, ((ViewPager) header.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("on off off - - ", dots(list));
        String options = "";
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            options += ((TextView) item.findViewById(R.id.title)).getText() + ": "
                    + ((TextView) item.findViewById(R.id.description)).getText() + "; ";
            assertTrue(((ImageView) item.findViewById(R.id.icon)).getDrawable() != null);
        }
        assertEquals("More watch faces: See our other watch faces in the store; Ambient mode: Choose what the watch"
                + " shows when it dims; Contact us: Send us an email; Rate: Rate this watch face in the store; ", options);
    }

    @Test
    public void pagingMovesTheIndicator() {
        ListView list = start().findViewById(R.id.list);
        ((ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("off off on - - ", dots(list));
    }

    @Test
    public void optionsOpenTheirLinksAndScreens() {
        MainActivity main = start();
        assertEquals("market://search?q=pub:SampleStudio", tap(main, 1));
        assertEquals(SettingAmbientActivity.class.getName(), tap(main, 2));
        assertEquals("mailto:support@studio.example?subject=[WatchFace:Anchor]", tap(main, 3));
        assertEquals("market://details?id=dd.watchdesigner.anchor", tap(main, 4));
        assertNull(tap(main, 0));
    }

    @Test
    public void startsTheWatchService() {
        Intent service = shadowOf(start()).getNextStartedService();
        assertEquals("dd.watchdesigner.service.WatchService", service.getComponent().getClassName());
    }

    @Test
    public void opensAndOptionTapsAreTracked() throws Exception {
        serveParse();
        tap(start(), 2);
        await(() -> requests.contains("POST /parse/events/AppOpened")
                && requests.contains("POST /parse/events/youtube_howto"));
    }

    @Test
    public void remoteConfigReplacesDefaultsAndOutlivesAFailedFetch() throws Exception {
        serveParse();
        config = "{\"params\":{\"uri_more_watch\":\"market://search?q=pub:Remote\","
                + "\"uri_send_email\":\"mailto:remote@studio.example?subject=Cons.TITLE\"}}";
        MainActivity first = start();
        await(() -> "market://search?q=pub:Remote".equals(tap(first, 1)));
        assertEquals("mailto:remote@studio.example?subject=Anchor", tap(first, 3));

        config = null;
        MainActivity second = start();
        await(() -> requests.stream().filter("GET /parse/config"::equals).count() == 2);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pub:Remote", tap(second, 1));
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The data, or else the class, of what a tap on the list's position opens. */
    static String tap(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData() != null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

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

    /** Answers Parse's REST calls where the app's setting points: the config, or an error without one. */
    private void serveParse() throws Exception {
        URI server = URI.create(RuntimeEnvironment.getApplication().getString(R.string.parse_server));
        parse = HttpServer.create(new InetSocketAddress(server.getHost(), server.getPort()), 0);
        parse.createContext(server.getPath(), exchange -> {
            String body = exchange.getRequestURI().getPath().endsWith("/config") ? config : "{}";
            byte[] answer = (body != null ? body : "{\"code\":1,\"error\":\"down\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(body != null ? 200 : 400, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        });
        parse.start();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
