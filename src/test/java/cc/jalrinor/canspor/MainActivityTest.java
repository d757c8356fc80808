/*
 * Runs MainActivity against a fresh Loopback server per test and checks the category and channel
 * screens: loading feedback, ordering, the failure toast, logo loading and clearing on rebind, and
 * the two-level back behaviour. Each test launches through Loopback.launch, waits with
 * Loopback.until for rows to appear, and reads rows through Launcher's helpers.
 */
package cc.jalrinor.canspor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Loopback server;

    @Before
    public void serve() throws Exception {
        server = new Loopback();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Blocks until the categories appear, failing the test if the playlist has not loaded within
     * about ten seconds.
     */
    private MainActivity launchOnCategories() throws Exception {
        MainActivity activity = Loopback.launch(server.base + "/channels.m3u").get();
        assertTrue(Loopback.until(() -> !Launcher.rows(activity).isEmpty()));
        return activity;
    }

    @Test
    public void launchShowsTheProgressBarThenTheCategoriesSporFirst() throws Exception {
        // Closing the gate before launch holds the playlist response, so the loading state can be
        // observed.
        server.playlistGate = new CountDownLatch(1);
        MainActivity activity = Loopback.launch(server.base + "/channels.m3u").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Without this release the playlist request would wait forever and the next until would
        // time out.
        server.playlistGate.countDown();

        assertTrue(Loopback.until(() -> !Launcher.rows(activity).isEmpty()));
        // The playlist lists Spor, Haber, Belgesel, yet the screen shows Spor first and then
        // Belgesel before Haber.
        assertEquals(Arrays.asList("Spor", "Belgesel", "Haber"), Launcher.rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());
    }

    @Test
    public void anUnreachablePlaylistShowsTheToast() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port with, most likely, nothing
        // listening, so the app's request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        MainActivity activity = Loopback.launch("http://127.0.0.1:" + port + "/channels.m3u").get();

        assertTrue(Loopback.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Kanal listesi yüklenemedi: "));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void tappingACategoryShowsItsChannelsWithTheirLogos() throws Exception {
        MainActivity activity = launchOnCategories();

        Launcher.tap(activity, "Spor");
        // Spor has two channels in the served playlist, so two rows mean the channel list has
        // replaced the categories.
        assertTrue(Loopback.until(() -> Launcher.rows(activity).size() == 2));
        assertEquals(Arrays.asList("Spor 1 | Spor", "Spor HLS | Spor"), Launcher.rows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        RecyclerView list = activity.findViewById(R.id.channel_list);
        ImageView logo = list.getChildAt(0).findViewById(R.id.channel_logo);
        // The first row is "Spor 1", the only Spor entry with a tvg-logo, so a drawable appears
        // once /logo.png has been fetched.
        assertTrue(Loopback.until(() -> logo.getDrawable() != null));
        assertNotNull(server.requests.get("/logo.png"));

        // The row is bound again, as on recycling, to the channel that has no logo.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        // Position 1 is "Spor HLS", which has no logo, so rebinding must clear the old image
        // rather than leave it showing.
        assertTrue(Loopback.until(() -> logo.getDrawable() == null));
    }

    @Test
    public void backStepsFromChannelsToCategoriesThenFinishes() throws Exception {
        MainActivity activity = launchOnCategories();
        Launcher.tap(activity, "Haber");
        assertTrue(Loopback.until(() -> Launcher.rows(activity).size() == 2));

        activity.findViewById(R.id.back_button).performClick();
        // Three rows mean the category list is back.
        assertTrue(Loopback.until(() -> Launcher.rows(activity).size() == 3));
        assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());
        assertFalse(activity.isFinishing());

        // The same back press that left the channel list now finishes the activity, since
        // categories are the top level.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
