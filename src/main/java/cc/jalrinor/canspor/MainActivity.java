/*
 * Runs a live TV player. It downloads an M3U playlist over HTTP, groups the parsed channels by
 * group name into a category list, and plays a chosen channel full screen with ExoPlayer. One
 * RecyclerView switches between a category adapter and a channel adapter, and the player view
 * takes the list's place during playback; handleBack walks these three states in reverse. A
 * channel tap may first show a Unity Ads interstitial, which holds the channel in pendingChannel
 * until the ad completes or fails to show. Each stream starts muted, and a player listener fades
 * the volume in once the stream is ready and mutes it again on buffering, idle, end or error.
 */
package cc.jalrinor.canspor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.audio.SonicAudioProcessor;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own listener for category taps, channel taps and ad SDK initialization, so those
 * callbacks work on the activity's fields directly.
 */
public class MainActivity extends AppCompatActivity implements CategoryAdapter.OnCategoryClickListener, ChannelAdapter.OnChannelClickListener, IUnityAdsInitializationListener {
    private static final String TAG = "MainActivity";
    private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    /**
     * Placement name passed to both UnityAds.load and UnityAds.show.
     */
    private static final String INTERSTITIAL_AD_ID = "Interstitial_Android";
    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    private static final boolean TEST_MODE = false;
    private PlayerView playerView;
    private ExoPlayer player;
    private RecyclerView recyclerView;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private List<Channel> allChannels;
    /**
     * True while the list holds categories; handleBack uses it to choose between going back to
     * categories and finishing the activity.
     */
    private boolean isShowingCategories = true;
    private String currentCategory = null;
    /**
     * Built once in initializePlayer and used by the player's media source factory and by each
     * per-channel source; playChannel changes its user agent and request headers before every
     * channel.
     */
    private DefaultHttpDataSource.Factory httpDataSourceFactory;

    // Volume levels (0.0 to 1.0)
    private static final float VOLUME_NORMAL = 0.7f;  // 70% volume normally
    private static final float VOLUME_LOW = 0.15f;    // 15% volume at the start of the fade-in
    /**
     * Player gain used whenever audio should be silent: before prepare, while buffering, when idle
     * or ended, and after an error.
     */
    private static final float VOLUME_DUCK = 0.0f;    // muted

    // Volume animation
    private static final int VOLUME_FADE_DURATION = 2000;
    /**
     * Holds the current fade so that cancelVolumeAnimation can stop it before the volume is forced
     * to another level.
     */
    private ValueAnimator volumeAnimator;
    private AudioManager audioManager;
    /**
     * Keeps startVolumeAnimation from starting a second fade. It is cleared in onAnimationEnd,
     * which ValueAnimator also calls after cancel, and in cancelVolumeAnimation.
     */
    private boolean isVolumeAnimating = false;

    // Unity Ads
    private Channel pendingChannel = null;
    /**
     * Set only by the load callback and cleared when an ad shows or fails to show, so each
     * successful load backs at most one interstitial.
     */
    private boolean isAdLoaded = false;

    // Audio processing
    private SonicAudioProcessor sonicAudioProcessor;
    private static final float PLAYBACK_SPEED = 1.0f;  // Normal speed
    private static final float PLAYBACK_PITCH = 1.0f;  // Normal pitch

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup shows a message and closes the activity, so no half-built
        // screen is left open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            Log.d(TAG, "Initializing views...");
            // Initialize views
            playerView = findViewById(R.id.player_view);
            recyclerView = findViewById(R.id.channel_list);
            progressBar = findViewById(R.id.progress_bar);
            backButton = findViewById(R.id.back_button);

            // Later methods use these views without null checks, so a missing view stops startup
            // here.
            if (playerView == null || recyclerView == null || progressBar == null || backButton == null)
                throw new IllegalStateException("One or more views not found in layout");

            // Tam ekran pencere
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Unity Ads'i başlat
            UnityAds.initialize(this, UNITY_GAME_ID, TEST_MODE, this);
            Log.d(TAG, "Unity Ads initialization started");

            // Order matters here. The player must exist before any channel plays, and
            // initializeList creates allChannels before fetchChannels starts the request whose
            // callback fills it.
            initializePlayer();
            initializeList();
            setupBackButton();
            fetchChannels();

            // Yeni geri tuşu davranışını ayarla
            getOnBackPressedDispatcher().addCallback(this,
                    new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            // The callback is registered as enabled, so system back always goes
                            // through handleBack, and handleBack alone decides when to finish.
                            handleBack();
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate", e);
            Toast.makeText(this,
                    "Uygulama başlatılırken hata oluştu: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Sends the toolbar back button through the same handleBack logic as system back.
     */
    private void setupBackButton() {
        try {
            backButton.setOnClickListener(v -> handleBack());
        } catch (Exception e) {
            Log.e(TAG, "Error setting up back button", e);
        }
    }

    /**
     * Steps back one level: from playback to whichever list was showing, from a category's
     * channels to the category list, and from the categories out of the activity.
     */
    private void handleBack() {
        try {
            if (playerView.getVisibility() == View.VISIBLE) {
                // Oynatıcı görünürse, kanal listesine dön
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Stopping the player moves it to idle, and the listener answers that by muting;
                // the window also loses the keep-screen-on flag set in playChannel.
                playerView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (player != null) player.stop();
                findViewById(R.id.appBarLayout).setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                // Only LAYOUT_STABLE is kept, which brings back the status and navigation bars
                // that playChannel hid.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
            } else if (!isShowingCategories) {
                // Kanallar görünürse, kategorilere dön
                showCategories();
                backButton.setVisibility(View.GONE);
            } else {
                // Kategoriler görünürse, uygulamadan çık
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error handling back", e);
        }
    }

    /**
     * Builds the single ExoPlayer reused for every channel and attaches the volume-fade listener.
     * Failures are only logged and leave player null; startVolumeAnimation tolerates that, and
     * playChannel reports the resulting error through its own catch.
     */
    private void initializePlayer() {
        try {
            Log.d(TAG, "Initializing player...");
            // Get AudioManager
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // Set system media volume
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: a stream maximum of 15 gives (int)(15 * 0.7) = 10, because the cast drops
            // the fraction of 10.5.
            int initialVolume = (int)(maxVolume * VOLUME_NORMAL);
            // Flags of 0 set the system media volume without showing the volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);

            // Initialize SonicAudioProcessor for playback speed and pitch control
            sonicAudioProcessor = new SonicAudioProcessor();
            sonicAudioProcessor.setSpeed(PLAYBACK_SPEED);
            sonicAudioProcessor.setPitch(PLAYBACK_PITCH);

            // HTTP veri kaynağını hazırla
            httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36")
                    .setAllowCrossProtocolRedirects(true);

            // Create media source factory
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this)
                    .setDataSourceFactory(httpDataSourceFactory);

            // Passing true with the audio attributes makes ExoPlayer request and release audio
            // focus on its own.
            player = new ExoPlayer.Builder(this)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(C.USAGE_MEDIA)
                                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                                    .build(),
                            true // handleAudioFocus
                    )
                    .build();
            playerView.setPlayer(player);
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            // The player starts silent; the listener raises the volume only after a stream reaches
            // the ready state.
            player.setVolume(VOLUME_DUCK);  // Start muted
            player.setPlayWhenReady(true);

            // Add player listener to handle volume animation
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Each branch posts its work with runOnUiThread, so the animator is always
                    // started and cancelled on the UI thread.
                    if (playbackState == Player.STATE_READY) {
                        // Player is ready, fade in to normal volume
                        Log.d(TAG, "Player is ready");
                        runOnUiThread(() -> {
                            // Cancelling first clears isVolumeAnimating. Without it, a fade still
                            // running from an earlier ready state would make startVolumeAnimation
                            // return without starting a new one.
                            cancelVolumeAnimation();
                            // The gain jumps to 0.15 and then rises linearly to 0.7 over 2000 ms.
                            // Halfway, at 1000 ms, it is 0.15 + 0.55 * 0.5 = 0.425.
                            startVolumeAnimation(VOLUME_LOW, VOLUME_NORMAL, VOLUME_FADE_DURATION);
                        });
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        // Player is buffering, keep muted
                        runOnUiThread(() -> {
                            // A rebuffer cuts off any fade and silences the audio; the next ready
                            // state starts a fresh fade from 0.15.
                            cancelVolumeAnimation();
                            player.setVolume(VOLUME_DUCK);
                        });
                    } else if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                        // Player ended or idle, mute
                        runOnUiThread(() -> {
                            cancelVolumeAnimation();
                            player.setVolume(VOLUME_DUCK);
                        });
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e(TAG, "Player error: " + error.getMessage(), error);
                    // Keep player muted on error
                    runOnUiThread(() -> {
                        // After an error the player stays silent, and the message shown comes
                        // straight from the PlaybackException.
                        cancelVolumeAnimation();
                        player.setVolume(VOLUME_DUCK);
                        Toast.makeText(MainActivity.this,
                                "Oynatma hatası: " + error.getMessage(),
                                Toast.LENGTH_LONG).show();
                    });
                }
            });

            // Video boyutlandırma
            playerView.setBackgroundColor(Color.BLACK);
            // The view letterboxes the video against the black background set above, so the
            // picture keeps its aspect ratio.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (Exception e) {
            Log.e(TAG, "Error initializing player", e);
        }
    }

    /**
     * Cancels only a running animator. A finished animator or no animator at all is left alone,
     * and the flag is already false in both cases.
     */
    private void cancelVolumeAnimation() {
        if (volumeAnimator != null && volumeAnimator.isRunning()) {
            volumeAnimator.cancel();
            isVolumeAnimating = false;
        }
    }

    /**
     * Does nothing while another fade is marked active, so callers cancel first; a null player
     * means initialization failed, and then nothing is animated.
     */
    private void startVolumeAnimation(float fromVolume, float toVolume, long duration) {
        if (player == null || isVolumeAnimating) return;

        try {
            isVolumeAnimating = true;
            volumeAnimator = ValueAnimator.ofFloat(fromVolume, toVolume);
            volumeAnimator.setDuration(duration);
            volumeAnimator.setInterpolator(new LinearInterpolator());
            // Each frame writes the interpolated value straight to the player gain; the null check
            // keeps a late frame from touching a cleared player.
            volumeAnimator.addUpdateListener(animation -> {
                try {
                    if (player != null) {
                        float volume = (float) animation.getAnimatedValue();
                        player.setVolume(volume);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in volume animation update", e);
                }
            });
            volumeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isVolumeAnimating = false;
                }
            });
            volumeAnimator.start();
        } catch (Exception e) {
            Log.e(TAG, "Error starting volume animation", e);
            // Reset here so that one failed start does not block every later fade.
            isVolumeAnimating = false;
        }
    }

    /**
     * Creates the empty list that fetchChannels later clears and refills in place, and gives the
     * RecyclerView a vertical layout.
     */
    private void initializeList() {
        try {
            Log.d(TAG, "Initializing list...");
            allChannels = new ArrayList<>();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } catch (Exception e) {
            Log.e(TAG, "Error initializing list", e);
        }
    }

    /**
     * Rebuilds the categories from allChannels on every call, so they reflect the latest fetch.
     * Channels whose group is null or empty never appear under any category.
     */
    private void showCategories() {
        try {
            Log.d(TAG, "Showing categories...");
            // Tüm kategorileri topla
            Set<String> categories = new TreeSet<>();
            for (Channel channel : allChannels) {
                if (channel.getGroup() != null && !channel.getGroup().isEmpty()) {
                    categories.add(channel.getGroup());
                }
            }
            // Sıralama: Spor en başta, diğerleri alfabetik
            List<String> sorted = new ArrayList<>();
            // The TreeSet drops duplicate group names and sorts them in String order, which is
            // case-sensitive; "Spor" is then moved to the front. Example: the groups Haber, Spor,
            // Belgesel, Spor give Spor, Belgesel, Haber.
            if (categories.contains("Spor")) {
                sorted.add("Spor");
                categories.remove("Spor");
            }
            sorted.addAll(categories);
            categoryAdapter = new CategoryAdapter(sorted, this);
            recyclerView.setAdapter(categoryAdapter);
            isShowingCategories = true;
            currentCategory = null;
            // Also hides the player view, so this method can be called from any screen state.
            playerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "Error showing categories", e);
        }
    }

    /**
     * Matches the group exactly, including case. Calling equals on category means channels with a
     * null group are skipped without an error, and an unknown category gives an empty list.
     */
    private void showChannelsForCategory(String category) {
        try {
            Log.d(TAG, "Showing channels for category: " + category);
            List<Channel> filteredChannels = new ArrayList<>();
            for (Channel channel : allChannels) {
                if (category.equals(channel.getGroup()))
                    filteredChannels.add(channel);
            }
            channelAdapter = new ChannelAdapter(filteredChannels, this);
            recyclerView.setAdapter(channelAdapter);
            // currentCategory is set here and reset to null by showCategories.
            isShowingCategories = false;
            currentCategory = category;
            backButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Error showing channels for category", e);
        }
    }

    /**
     * Fetches the playlist asynchronously. OkHttp runs the callback on a background thread, so
     * every change to views or to allChannels is posted to the UI thread.
     */
    private void fetchChannels() {
        try {
            Log.d(TAG, "Fetching channels...");
            OkHttpClient client = new OkHttpClient();
            // The canspor.playlist system property points the fetch at another playlist.
            Request request = new Request.Builder()
                    .url(System.getProperty("canspor.playlist", "https://iptv.example/playlists/channels.m3u"))
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached on network errors and, through the direct calls below, on
                    // non-success status codes and parse errors. The spinner is hidden either way
                    // and the channel list stays as it was.
                    Log.e(TAG, "Error fetching channels", e);
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this,
                                "Kanal listesi yüklenemedi: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Only a successful response is parsed. Any other status is reported as a
                        // failed fetch.
                        if (response.isSuccessful()) {
                            // Reading and parsing run on the background thread; only the finished
                            // list is passed to the UI thread.
                            String m3uContent = response.body().string();
                            List<Channel> channels = M3UParser.parse(m3uContent);

                            runOnUiThread(() -> {
                                try {
                                    // The list is refilled in place rather than replaced, so the
                                    // reference created in initializeList stays valid.
                                    allChannels.clear();
                                    allChannels.addAll(channels);
                                    showCategories();
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error processing channels response", e);
                                }
                            });
                        } else {
                            // Example: a 404 status is reported with the message "HTTP 404".
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing response", e);
                        // Any read or parse exception is wrapped so the user sees the same failure
                        // message.
                        onFailure(call, new IOException(e.getMessage(), e));
                    } finally {
                        // Closing in finally releases the connection on every path, including the
                        // non-success path where the body is never read.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error in fetchChannels", e);
        }
    }

    @Override
    public void onCategoryClick(String category) {
        try {
            showChannelsForCategory(category);
        } catch (Exception e) {
            Log.e(TAG, "Error in onCategoryClick", e);
            Toast.makeText(this, "Kategori gösterilemiyor: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The channel is stored first so that the ad callbacks can start it once the interstitial
     * closes or fails to show. When no ad is ready the channel plays at once, and a load is
     * started for the next tap.
     */
    @Override
    public void onChannelClick(Channel channel) {
        try {
            Log.d(TAG, "Channel clicked, isAdLoaded: " + isAdLoaded);
            pendingChannel = channel;

            // Example: after initialization finishes but before the first load callback,
            // isAdLoaded is still false, so the first tap plays the channel directly.
            if (UnityAds.isInitialized() && isAdLoaded) {
                // Ad is ready, show it
                showInterstitialAd();
            } else {
                if (!UnityAds.isInitialized()) {
                    Log.d(TAG, "Unity Ads not initialized, playing channel directly");
                } else if (!isAdLoaded) {
                    Log.d(TAG, "Ad not loaded, playing channel directly");
                }
                // Ad is not ready, play channel directly
                playChannel(channel);
                // Try loading ad for next time
                if (!isAdLoaded) {
                    // loadInterstitialAd itself returns early when the SDK is not initialized.
                    loadInterstitialAd();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onChannelClick", e);
            Toast.makeText(this, "Kanal başlatılamıyor: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the loaded interstitial; playback of pendingChannel waits for the show callbacks
     * below.
     */
    private void showInterstitialAd() {
        if (pendingChannel == null || !isAdLoaded) return;

        UnityAds.show(this, INTERSTITIAL_AD_ID, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowStart(String placementId) {
                Log.d(TAG, "Unity Ads show started");
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                Log.d(TAG, "Unity Ads clicked");
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                Log.e(TAG, "Unity Ads show failure: " + message);
                // A failed show still uses up the loaded ad, so the next tap needs a new load.
                isAdLoaded = false;

                if (pendingChannel != null) {
                    // The channel is read and cleared on the UI thread, so it plays once and the
                    // field does not keep a stale channel.
                    runOnUiThread(() -> {
                        Channel tempPendingChannel = pendingChannel;
                        pendingChannel = null;
                        playChannel(tempPendingChannel);
                    });
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                Log.d(TAG, "Unity Ads show completed");
                isAdLoaded = false;

                if (pendingChannel != null) {
                    runOnUiThread(() -> {
                        Channel tempPendingChannel = pendingChannel;
                        pendingChannel = null;
                        playChannel(tempPendingChannel);
                        // A new load starts here only after a completed show; after a failed show,
                        // the next channel tap starts the load instead.
                        loadInterstitialAd();
                    });
                }
            }
        });
    }

    /**
     * Requests one interstitial and reports success through isAdLoaded.
     */
    private void loadInterstitialAd() {
        if (!UnityAds.isInitialized()) {
            Log.d(TAG, "Unity Ads not initialized, skipping ad load");
            return;
        }

        Log.d(TAG, "Loading Unity Ads");
        UnityAds.load(INTERSTITIAL_AD_ID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d(TAG, "Unity Ads loaded successfully");
                // The flag is set on the UI thread, where onChannelClick reads it.
                runOnUiThread(() -> isAdLoaded = true);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e(TAG, "Unity Ads failed to load: " + message);
                runOnUiThread(() -> {
                    isAdLoaded = false;
                    // Try again after 5 seconds, unless the activity has been destroyed by then
                    new Handler().postDelayed(() -> {
                        // Retries repeat every 5000 ms for as long as loads keep failing and the
                        // activity is alive. The Handler is created inside runOnUiThread, so it
                        // posts to the main looper.
                        if (!isDestroyed())
                            loadInterstitialAd();
                    }, 5000);
                });
            }
        });
    }

    /**
     * Switches the screen to the player and restarts it on the channel's URL with that channel's
     * headers. The volume is forced silent first, so the new stream starts muted and the
     * listener's ready-state fade brings it up.
     */
    private void playChannel(Channel channel) {
        if (channel == null)
            return;
        try {
            Log.d(TAG, "Playing channel: " + channel.getName());

            // Oynatıcı görünümünü göster, diğer görünümleri gizle
            playerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            findViewById(R.id.appBarLayout).setVisibility(View.GONE);

            // Cancel any ongoing volume animation
            cancelVolumeAnimation();

            // Ensure volume is at duck level
            player.setVolume(VOLUME_DUCK);

            // Clear audio processor buffers
            if (sonicAudioProcessor != null)
                sonicAudioProcessor.flush();

            // Kanala özel header'ları ayarla
            Map<String, String> headers = new HashMap<>();
            // A new header map is built for every channel, and it gains a Referer only when the
            // channel has a referrer.
            if (channel.getUserAgent() != null)
                httpDataSourceFactory.setUserAgent(channel.getUserAgent());
            if (channel.getReferrer() != null)
                headers.put("Referer", channel.getReferrer());

            // Header'ları ekle
            httpDataSourceFactory.setDefaultRequestProperties(headers);

            // Create MediaItem with appropriate MIME type
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(channel.getUrl())
                    .setMimeType(Util.inferContentType(Uri.parse(channel.getUrl())) == C.CONTENT_TYPE_HLS ?
                            MimeTypes.APPLICATION_M3U8 : MimeTypes.APPLICATION_MP4)
                    .build();

            // Create MediaSource with appropriate source factory
            MediaSource mediaSource = new DefaultMediaSourceFactory(httpDataSourceFactory)
                    .createMediaSource(mediaItem);

            // Player'ı yeni kanal için hazırla
            player.stop();
            // The URL's content type picks the MIME type: an HLS URL, such as one ending in .m3u8,
            // is marked M3U8, and any other URL is marked MP4. The old item is stopped and cleared
            // before the new source is set, and prepare comes after that, so loading starts only
            // for the new channel.
            player.clearMediaItems();
            player.setMediaSource(mediaSource);

            // Oynatma ayarlarını yapılandır
            AudioAttributes newAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build();
            // The attributes are applied again with audio focus handling on, the same settings
            // used when the player was built.
            player.setAudioAttributes(newAudioAttributes, true);

            player.prepare();
            player.setPlayWhenReady(true);

            // Video boyutlandırma
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            // Ekran açık kalsın ve tam ekran modunda göster
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The immersive sticky flags hide both system bars; a swipe shows them for a moment
            // and they hide again. handleBack restores the bars.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

            // Özel geri düğmesi
            View customBackButton = playerView.findViewById(R.id.exo_back);
            // exo_back is looked up inside the player view, so it is found only when the player's
            // control layout contains it; when present it acts like system back.
            if (customBackButton != null)
                customBackButton.setOnClickListener(v -> handleBack());
        } catch (Exception e) {
            Log.e(TAG, "Error playing channel: " + channel.getName(), e);
            Toast.makeText(this, "Kanal oynatılamıyor: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the fade before releasing, so no animator frame reaches the released player. It then
     * sets player to null, so the null checks in onPause, onResume and the fade skip it.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Cancel volume animation
            cancelVolumeAnimation();
            // Clear audio processor
            if (sonicAudioProcessor != null) {
                sonicAudioProcessor.flush();
                sonicAudioProcessor = null;
            }
            // Release player
            if (player != null) {
                player.setVolume(VOLUME_DUCK);
                player.release();
                player = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy", e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Pausing keeps the loaded media so that onResume can continue it; clearing the flag
            // lets the screen turn off while paused.
            if (player != null) {
                player.pause();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause", e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Resumes only while the player is on screen, so going back to the list never restarts
            // audio.
            if (player != null && playerView.getVisibility() == View.VISIBLE) {
                player.play();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the immersive flags again whenever the window regains focus during playback, for
        // example after a dialog closes.
        if (hasFocus && playerView.getVisibility() == View.VISIBLE) {
            // Pencere odaklandığında tam ekran UI'ı koru
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    // Unity Ads initialization callbacks
    @Override
    public void onInitializationComplete() {
        // The SDK may report from a background thread, so the first ad load is posted to the UI
        // thread.
        Log.d(TAG, "Unity Ads initialization completed");
        runOnUiThread(() -> loadInterstitialAd());
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Only a message is shown. UnityAds.isInitialized stays false, so every channel tap plays
        // directly and no ad load is attempted.
        Toast.makeText(this, "Unity Ads başlatılamadı: " + message, Toast.LENGTH_SHORT).show();
    }
}
