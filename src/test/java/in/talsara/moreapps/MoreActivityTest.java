/*
 * Tests the more-apps screen against a local HTTP server. The server serves the catalogue from
 * stubs/moreapps/apps.json with an extra first element that lacks a description. serveCatalogue
 * starts the server and points the static MoreActivity.moreAppsUrl at it, and stopServer shuts it
 * down after each test. openWithList opens the activity and polls until enough items arrive. The
 * tests check which elements are listed, the store links their rows open, the toolbar back arrow,
 * and AppInfo's parcel round trip.
 */
package in.talsara.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.moreapps.AppInfo;
import app.moreapps.AppSingleton;
import app.moreapps.ViewIds;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    private HttpServer server;

    /** Serves the stub's catalogue, plus one element without a description. */
    @Before
    public void serveCatalogue() throws Exception {
        // The path is relative to the directory the tests run from. replaceFirst inserts the
        // description-less element right after the array's opening bracket, making it the first
        // element.
        String stub = new String(Files.readAllBytes(Paths.get("stubs/moreapps/apps.json")), StandardCharsets.UTF_8);
        final byte[] body = stub.replaceFirst("\\[", "[{\"icon\": \"x.png\", \"title\": \"No Description\", \"packages\": \"com.example.none\"},")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/apps.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        MoreActivity.moreAppsUrl = "http://localhost:" + server.getAddress().getPort() + "/apps.json";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Opens MoreActivity as MainActivity does and waits until the list arrives. */
    public static MoreActivity openWithList(int expected) throws InterruptedException {
        new AppSingleton(RuntimeEnvironment.getApplication());
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Polls for at most 250 rounds of 20 ms, about five seconds. Each round idles the main
        // looper so results posted to it are delivered. With expected 0 the loop never runs.
        for (int i = 0; i < 250 && activity.items.size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void listsTheCompleteElementsAndOpensTheirStoreListing() throws Exception {
        MoreActivity activity = openWithList(3);
        // The injected element came first in the catalogue, yet Quick Notes is first in the list,
        // so elements without a description are left out.
        assertEquals(3, activity.items.size());
        assertEquals("Quick Notes", activity.items.get(0).title);
        assertEquals("Jot down a note from anywhere.", activity.items.get(0).description);
        assertEquals("com.example.bubblelevel", activity.items.get(2).packageName);

        RecyclerView list = activity.recyclerView;
        // The list must be measured and laid out before it binds any rows; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        Application app = RuntimeEnvironment.getApplication();

        row.itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the button
        // click sees only the second start.
        assertEquals(Uri.parse("market://details?id=com.example.kitchentimer"), shadowOf(app).getNextStartedActivity().getData());
        row.itemView.findViewById(ViewIds.button).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.kitchentimer"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void toolbarBackArrowFinishes() throws Exception {
        MoreActivity activity = openWithList(0);
        ViewGroup toolbar = activity.toolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The back arrow is the toolbar's ImageButton child, so clicking every such child
            // reaches it without knowing its id.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appInfoRoundTripsThroughAParcel() {
        AppInfo info = new AppInfo();
        info.rating = 4.5f;
        info.title = "Quick Notes";
        info.packageName = "com.example.quicknotes";
        info.iconUrl = "http://localhost/notes.png";
        info.description = "Notes";
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data. Rewinding to 0 lets CREATOR read the
        // fields from the start.
        parcel.setDataPosition(0);
        AppInfo copy = AppInfo.CREATOR.createFromParcel(parcel);
        // A delta of 0 requires the float rating to come back exactly.
        assertEquals(4.5f, copy.rating, 0f);
        assertEquals(info.title, copy.title);
        assertEquals(info.packageName, copy.packageName);
        assertEquals(info.iconUrl, copy.iconUrl);
        assertEquals(info.description, copy.description);
    }
}
