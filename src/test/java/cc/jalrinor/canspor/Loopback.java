/*
 * Runs an in-process HTTP server on a free loopback port with fixed bodies for a playlist, an HLS
 * media playlist, silent MP3 data, an undecodable file and a PNG logo, and records the last
 * request headers per path. The playlist's stream and logo addresses are built from the chosen
 * port, so the constructor must bind before it builds them. Tests can hold the playlist response
 * with playlistGate, launch the activity at any playlist address through a system property, and
 * poll the main looper with until; close stops the server.
 */
package cc.jalrinor.canspor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: serves a playlist, a logo and streams on 127.0.0.1 and keeps each path's request
 * headers; launches MainActivity as the system does, pointed at that playlist.
 */
class Loopback implements AutoCloseable {
    /**
     * Keyed by path without query, and each new request to a path replaces the previous headers,
     * so tests see the most recent request only.
     */
    final Map<String, Headers> requests = new ConcurrentHashMap<>();
    final String base;
    /** The playlist is answered once this opens. */
    volatile CountDownLatch playlistGate = new CountDownLatch(0);
    /**
     * Bodies keyed by request path; a path with no entry gets a 404.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    Loopback() throws IOException {
        // Port 0 lets the system pick a free port, so parallel or repeated runs do not collide;
        // backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Six entries in three groups, Spor, Haber and Belgesel; only the first carries user-agent
        // and referrer options, and its stream and the Belgesel 1 stream share /tone.mp3.
        files.put("/channels.m3u", ("#EXTM3U\n"
                + "#EXTINF:-1 tvg-name=\"Spor 1\" tvg-logo=\"" + base + "/logo.png\" group-title=\"Spor\",Spor 1\n"
                + "#EXTVLCOPT:http-user-agent=CanSporTest/1.0\n"
                + "#EXTVLCOPT:http-referrer=" + base + "/ref\n"
                + base + "/tone.mp3\n"
                + "#EXTINF:-1 tvg-name=\"Spor HLS\" group-title=\"Spor\",Spor HLS\n"
                + base + "/live.m3u8\n"
                + "#EXTINF:-1 tvg-name=\"Haber 1\" group-title=\"Haber\",Haber 1\n"
                + base + "/plain.mp3\n"
                + "#EXTINF:-1 tvg-name=\"Bozuk\" group-title=\"Haber\",Bozuk\n"
                + base + "/broken.mp4\n"
                + "#EXTINF:-1 tvg-name=\"Belgesel 1\" group-title=\"Belgesel\",Belgesel 1\n"
                + base + "/tone.mp3\n"
                + "#EXTINF:-1 tvg-name=\"Belgesel HLS\" group-title=\"Belgesel\",Belgesel HLS\n"
                + base + "/live.m3u8?token=1\n").getBytes(StandardCharsets.UTF_8));
        // One ten-second segment given as a relative URI, so the player resolves it against the
        // playlist address to /segment.mp3; EXT-X-ENDLIST marks the list as complete.
        files.put("/live.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment.mp3\n#EXT-X-ENDLIST\n")
                .getBytes(StandardCharsets.UTF_8));
        // About ten seconds of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
        byte[] mp3 = new byte[417 * 400];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
        }
        files.put("/tone.mp3", mp3);
        files.put("/plain.mp3", mp3);
        files.put("/segment.mp3", mp3);
        // Plain text served under an .mp4 path so playback of "Bozuk" fails.
        files.put("/broken.mp4", "not a video".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all zeros, so the logo is a black 8 by 8 square.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        files.put("/logo.png", png.toByteArray());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Headers are stored before the gate is awaited, so a held playlist request is already
            // visible in requests.
            requests.put(path, exchange.getRequestHeaders());
            try {
                // Only paths ending in .m3u wait: "/live.m3u8" does not end with ".m3u", so HLS
                // playlists are never held, and with the default latch of count 0 await returns at
                // once.
                if (path.endsWith(".m3u")) playlistGate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = files.get(path);
            // A length of -1 means no response body, which suits the 404; otherwise the exact byte
            // count is announced before writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Without its own executor the server handles requests on its single dispatcher thread, so
        // a playlist held at the gate would also stall logo and stream requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static ActivityController<MainActivity> launch(String playlist) {
        // The property is JVM-wide and is not cleared, so it still applies to any later launch in
        // the same run.
        System.setProperty("canspor.playlist", playlist);
        return Launcher.launch();
    }

    /** Runs the main thread, without moving its clock, until the condition holds or ten seconds pass. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms real sleep, about ten seconds; idle runs only tasks already
        // due, so delayed posts never fire here, whereas Launcher.settle advances the clock.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so a condition that turned true during the last sleep still counts.
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        // A delay of 0 closes open exchanges at once instead of waiting for them to finish.
        server.stop(0);
    }
}
