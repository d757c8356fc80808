/*
 * Drives the real MainActivity under Robolectric and turns what it shows into text, and its
 * helpers serve the other tests too. launch builds the activity from the launcher intent, settle
 * advances the main clock until the text summary stops changing, tap clicks the list row showing a
 * given text, and rows and describe read back the list, visibilities, latest toast and player
 * state. The test method chains these: launch, settle, then for each action act, settle and print,
 * and finally draw the window to a PNG.
 */
package cc.jalrinor.canspor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the app's host here, as a phone is a user's. Launches MainActivity as
 * the system does, lets the main thread run until the screen settles, takes the actions given in
 * -Dactions in order (separated by ';'), prints what the screen shows after each, and writes the
 * final screen to -Dscreen (default target/screen.png). Actions: tap:TEXT (the row showing TEXT),
 * back (the back button), exo_back (the player's), system_back, pause, resume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Indexed by Media3's playback state constants, which run from 1 (idle) to 4 (ended); slot 0
     * is never reached.
     */
    private static final String[] STATES = {"", "IDLE", "BUFFERING", "READY", "ENDED"};

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        settle(activity);
        System.out.println("== start\n" + describe(activity));
        // With no property the default "" splits to one empty action, which the next line skips,
        // so only the start screen is printed and saved.
        for (String action : System.getProperty("actions", "").split(";")) {
            if (action.isEmpty()) continue;
            if (action.startsWith("tap:")) tap(activity, action.substring(4));
            else if (action.equals("back")) activity.findViewById(R.id.back_button).performClick();
            else if (action.equals("exo_back")) activity.findViewById(R.id.exo_back).performClick();
            else if (action.equals("system_back")) activity.getOnBackPressedDispatcher().onBackPressed();
            else if (action.equals("pause")) controller.pause();
            else if (action.equals("resume")) controller.resume();
            else throw new IllegalArgumentException("Unknown action: " + action);
            // Each action is followed by a settle so the printed screen and the next action see
            // the result of asynchronous work started by the action.
            settle(activity);
            System.out.println("== " + action + "\n" + describe(activity));
        }
        // The decor view covers the whole window, so the picture includes the toolbar as well as
        // the list or player.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts MainActivity through its launcher intent, as the system does. */
    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main thread, its clock and the app's own threads until the screen stops changing. */
    static void settle(MainActivity activity) throws InterruptedException {
        String last = "";
        // Ends after ten rounds in a row with an unchanged summary, or after 600 rounds; since
        // last starts as "", the earliest exit is round 11, that is 1.1 s of main-looper time, and
        // the latest is 60 s of it plus about 12 s of real sleeping.
        for (int i = 0, same = 0; i < 600 && same < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the looper's fake clock; this real sleep gives network and player
            // threads wall time to post their results.
            Thread.sleep(20);
            String now = describe(activity);
            // A visible progress bar or a buffering player counts as still changing, so a screen
            // stuck on loading keeps the loop going until the 600-round cap.
            boolean waiting = now.contains("progress=visible") || now.contains("state=BUFFERING");
            same = now.equals(last) && !waiting ? same + 1 : 0;
            last = now;
        }
    }

    /**
     * Looks only at rows the RecyclerView has attached, so a row scrolled out of view cannot be
     * tapped; the first row with any TextView whose text equals the argument exactly is clicked.
     */
    static void tap(MainActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.channel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("No row shows " + text);
    }

    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.channel_list);
        // Each row becomes its texts in depth-first order joined by " | ", e.g. "Spor 1 | Spor"
        // for a channel row.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" | ", texts(list.getChildAt(i))));
        return rows;
    }

    /**
     * Collects the text of every TextView in the subtree, hidden ones included, in depth-first
     * child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static String describe(MainActivity activity) {
        PlayerView playerView = activity.findViewById(R.id.player_view);
        ExoPlayer player = (ExoPlayer) playerView.getPlayer();
        // Visibility, finishing state, rows and the latest toast go in every summary, so any
        // change among them resets settle's count.
        String screen = "list=" + shown(activity, R.id.channel_list) + " player=" + shown(activity, R.id.player_view)
                + " progress=" + shown(activity, R.id.progress_bar) + " back=" + shown(activity, R.id.back_button)
                + " finished=" + activity.isFinishing()
                + "\nrows: " + String.join(" ; ", rows(activity))
                + "\ntoast: " + ShadowToast.getTextOfLatestToast();
        // The player line is left out once the player is null or released, so the summary still
        // works after the activity tears it down.
        if (player != null && !player.isReleased()) {
            screen += "\nplayer: address=" + (player.getCurrentMediaItem() == null ? null
                    : player.getCurrentMediaItem().localConfiguration.uri)
                    + " state=" + STATES[player.getPlaybackState()] + " playWhenReady=" + player.getPlayWhenReady()
                    + " volume=" + player.getVolume();
        }
        return screen;
    }

    private static String shown(MainActivity activity, int id) {
        // Anything not VISIBLE, including INVISIBLE, is reported as "gone".
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "gone";
    }
}
