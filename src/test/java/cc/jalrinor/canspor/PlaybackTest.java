/*
 * Tests playback through the real MainActivity and ExoPlayer against the Loopback server: the ad
 * shown before a channel, full-screen layout and screen-on flag, forwarded stream headers, HLS
 * detection, error handling, back navigation and lifecycle handling. Each test calls openCategory
 * first, which sets controller and activity; stop relies on that and tears the activity down
 * unless a test already destroyed it. Between steps the tests advance the main looper with
 * Launcher.settle, idle or idleFor, and the choice matters because ad loading is reported on a
 * delay.
 */
package cc.jalrinor.canspor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.sun.net.httpserver.Headers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Loopback server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void serve() throws Exception {
        server = new Loopback();
    }

    @After
    public void stop() {
        // Skipped when a test has already destroyed the activity, as the lifecycle test does, so
        // destroy is not run twice.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        server.close();
    }

    /** Launches, lets the clock run until the ad has loaded, and opens a category. */
    private void openCategory(String category) throws Exception {
        controller = Loopback.launch(server.base + "/channels.m3u");
        activity = controller.get();
        // Settling moves the main clock in 100 ms steps, so delayed work such as an ad load that
        // reports after a second completes before the category is opened.
        Launcher.settle(activity);
        Launcher.tap(activity, category);
        Launcher.settle(activity);
    }

    private ExoPlayer player() {
        return (ExoPlayer) ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean screenKeptOn() {
        // Tests the single FLAG_KEEP_SCREEN_ON bit in the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void aTapWithAnAdLoadedShowsTheAdThenPlaysAndLoadsTheNext() throws Exception {
        openCategory("Spor");

        // An ad is ready after openCategory, so the tap starts the ad first and the player is
        // still hidden.
        Launcher.tap(activity, "Spor 1");
        assertEquals(View.GONE, visibility(R.id.player_view));
        // idle runs the posted ad start and completion callbacks, after which the channel plays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.player_view));

        activity.findViewById(R.id.exo_back).performClick();
        // Settling lets the next ad load complete, so the following tap goes through the ad again.
        Launcher.settle(activity);
        Launcher.tap(activity, "Spor 1");
        assertEquals(View.GONE, visibility(R.id.player_view));
    }

    @Test
    public void aTapWithNoAdLoadedPlaysAtOnceAndStartsALoad() throws Exception {
        openCategory("Spor");
        // This first tap uses the ad loaded during openCategory; the immediate back below leaves
        // no time for the next load to report.
        Launcher.tap(activity, "Spor 1");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.exo_back).performClick();

        // With no ad loaded yet, the tap plays the channel straight away.
        Launcher.tap(activity, "Spor 1");
        assertEquals(View.VISIBLE, visibility(R.id.player_view));

        activity.findViewById(R.id.exo_back).performClick();
        // One second of looper time lets the load started earlier report, so the next tap shows an
        // ad first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launcher.tap(activity, "Spor 1");
        assertEquals(View.GONE, visibility(R.id.player_view));
    }

    @Test
    public void playingShowsThePlayerFullScreenWithTheChannelsHeaders() throws Exception {
        openCategory("Spor");
        List<String> volumeAtEachState = new ArrayList<>();
        player().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Records the volume seen at each state change, so the test can check the volume
                // at buffering and at ready.
                volumeAtEachState.add(state + ":" + player().getVolume());
            }
        });
        Launcher.tap(activity, "Spor 1");
        Launcher.settle(activity);

        // Expects silence while buffering and 0.15 on reaching ready, then 0.7 after settling, so
        // the volume rises only after playback is ready.
        assertEquals(Arrays.asList(Player.STATE_BUFFERING + ":0.0", Player.STATE_READY + ":0.15"), volumeAtEachState);
        assertEquals(0.7f, player().getVolume(), 0.001f);
        assertEquals(View.VISIBLE, visibility(R.id.player_view));
        assertEquals(View.GONE, visibility(R.id.channel_list));
        assertEquals(View.GONE, visibility(R.id.back_button));
        assertEquals(View.GONE, visibility(R.id.appBarLayout));
        assertTrue(screenKeptOn());
        // "Spor 1" is the entry with both options, so its user-agent and referrer must arrive as
        // User-Agent and Referer headers on the stream request.
        Headers stream = server.requests.get("/tone.mp3");
        assertEquals("CanSporTest/1.0", stream.getFirst("User-Agent"));
        assertEquals(server.base + "/ref", stream.getFirst("Referer"));
        // The address ends in .mp3, yet the media item carries the MP4 MIME type, which the test
        // expects for any address that is not HLS.
        assertEquals(MimeTypes.APPLICATION_MP4, player().getCurrentMediaItem().localConfiguration.mimeType);
    }

    @Test
    public void anM3u8AddressPlaysThroughHls() throws Exception {
        openCategory("Spor");
        Launcher.tap(activity, "Spor HLS");
        Launcher.settle(activity);

        assertEquals(MimeTypes.APPLICATION_M3U8, player().getCurrentMediaItem().localConfiguration.mimeType);
        // A request for the segment shows the player followed the media playlist rather than
        // treating it as one file.
        assertNotNull(server.requests.get("/segment.mp3"));
        assertEquals(Player.STATE_READY, player().getPlaybackState());

        // The first back press leaves the player, the second leaves the channel list for the
        // categories.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        Launcher.settle(activity);
        Launcher.tap(activity, "Belgesel");
        Launcher.settle(activity);
        Launcher.tap(activity, "Belgesel HLS");
        Launcher.settle(activity);
        // "Belgesel HLS" ends in "?token=1", so HLS must still be chosen when the .m3u8 part is
        // followed by a query.
        assertEquals(MimeTypes.APPLICATION_M3U8, player().getCurrentMediaItem().localConfiguration.mimeType);
        assertEquals(Player.STATE_READY, player().getPlaybackState());
    }

    @Test
    public void aChannelWithoutHeadersKeepsTheLastUserAgentAndSendsNoReferer() throws Exception {
        openCategory("Haber");
        Launcher.tap(activity, "Haber 1");
        Launcher.settle(activity);

        Headers stream = server.requests.get("/plain.mp3");
        // "Haber 1" has no options and nothing was played before it, so the request carries a
        // browser-style User-Agent.
        assertTrue(stream.getFirst("User-Agent").startsWith("Mozilla/5.0 (Windows NT 10.0; Win64; x64)"));
        // getFirst returns null when the header is absent, so this proves no Referer was sent.
        assertNull(stream.getFirst("Referer"));
    }

    @Test
    public void anUnplayableStreamShowsTheErrorAndMutes() throws Exception {
        openCategory("Haber");
        Launcher.tap(activity, "Bozuk");
        Launcher.settle(activity);

        // The served text under /broken.mp4 cannot be decoded, so a toast with the playback-error
        // prefix appears.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oynatma hatası: "));
        // Checked with zero tolerance: the failed stream must leave the player fully muted.
        assertEquals(0f, player().getVolume(), 0f);
    }

    @Test
    public void backFromThePlayerStopsItAndShowsTheChannels() throws Exception {
        openCategory("Spor");
        Launcher.tap(activity, "Spor 1");
        Launcher.settle(activity);

        activity.findViewById(R.id.exo_back).performClick();
        assertEquals(View.GONE, visibility(R.id.player_view));
        assertEquals(View.VISIBLE, visibility(R.id.channel_list));
        assertEquals(View.VISIBLE, visibility(R.id.back_button));
        assertEquals(View.VISIBLE, visibility(R.id.appBarLayout));
        // Back stops the player, leaving it idle rather than paused.
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        assertFalse(screenKeptOn());

        Launcher.tap(activity, "Spor 1");
        Launcher.settle(activity);
        // The system back button must behave like the player's own back control and return to the
        // channel list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.channel_list));
        activity.findViewById(R.id.back_button).performClick();
        // The top back button then leads from the Spor channels to the three categories.
        assertTrue(Loopback.until(() -> Launcher.rows(activity).size() == 3));
    }

    @Test
    public void pauseAndResumeMoveThePlayerOnlyWhileItShowsAndDestroyReleasesIt() throws Exception {
        openCategory("Spor");
        Launcher.tap(activity, "Spor 1");
        Launcher.settle(activity);
        ExoPlayer player = player();

        controller.pause();
        // Pausing the activity while the player shows clears playWhenReady, and resuming sets it
        // again.
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());
        assertTrue(screenKeptOn());

        activity.findViewById(R.id.exo_back).performClick();
        controller.pause().resume();
        // After leaving the player, a pause and resume must not restart playback.
        assertFalse(player.getPlayWhenReady());

        controller.pause().stop().destroy();
        // Destroying the activity releases the player; because the activity is then destroyed,
        // stop skips its own teardown.
        assertTrue(player.isReleased());
    }
}
