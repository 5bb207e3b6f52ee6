/*
 * Plays a video URL, taken from the "Video" intent extra, full screen with ExoPlayer, or passes
 * YouTube links to whichever app handles ACTION_VIEW. onCreate checks the extra and tags
 * Crashlytics reports with the signed-in account. Player creation and release follow the
 * lifecycle: from API 24 on they happen in onStart and onStop, and below that in onResume and
 * onPause. releasePlayer saves the play flag, window and position into fields that setupPlayer
 * reapplies, so playback resumes where it stopped. The activity listens to its own player, and
 * both a playback error (after its dialog) and the end of the media close it.
 */
package com.zalmelix.ions_for_parents;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Video - Activity class that plays a video with ExoPlayer,
 * or hands YouTube links to an external app.
 * */

public class Video extends AppCompatActivity implements Player.EventListener {
    public SimpleExoPlayer player;
    public PlayerView playerView;
    /**
     * Saved by releasePlayer and reapplied by setupPlayer; it starts true so the first preparation
     * begins playing as soon as enough is buffered.
     */
    public boolean playWhenReady = true;
    /**
     * Window index and millisecond position that the next setupPlayer seeks to; both zero means
     * the start of the first item.
     */
    public int resumeWindow = 0;
    public long resumePosition = 0;

    /**
     * Sets low-profile, full-screen and immersive-sticky flags on the player view, so the status
     * and navigation bars stay hidden and only reappear briefly on a swipe; any exception is
     * ignored.
     */
    @SuppressLint("InlinedApi")
    public final void hideSystemUi() {
        try {
            playerView.setSystemUiVisibility(PlayerView.SYSTEM_UI_FLAG_LOW_PROFILE
                    | PlayerView.SYSTEM_UI_FLAG_FULLSCREEN
                    | PlayerView.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | PlayerView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | PlayerView.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | PlayerView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the state out before release so setupPlayer can restore it. Removing the listener
     * stops the released player from calling back here, and setting player to null is what makes
     * onResume and setupPlayer build a new one. Does nothing when no player exists.
     */
    public final void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            resumePosition = player.getCurrentPosition();
            resumeWindow = player.getCurrentWindowIndex();
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * Read once in onCreate; setupPlayer parses it again each time it builds the media source.
     */
    public String videoUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature and full-screen flags are requested before setContentView below,
        // which is required for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        
        // Turns collection on and tags the session with the account id, username and type held
        // statically in App, so crash reports carry the user.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        
        crashlytics.setUserId(App.sAccountId);
        crashlytics.setCustomKey("Username",App.sUsername);
        crashlytics.setCustomKey("Type",App.sType);

        videoUrl = getIntent().getStringExtra("Video");

        // A missing or empty extra shows a toast and finishes, and the return keeps the YouTube
        // check below from running on a null URL.
        if (videoUrl == null || videoUrl.equalsIgnoreCase("")) {
            Toast.makeText(Video.this
                    , "No Video Found, please re-try."
                    , Toast.LENGTH_LONG).show();
            Video.this.finish();
            return;
        }

        // YouTube links are opened in an external app
        if (
                (videoUrl.contains("youtube.com") ||
                        videoUrl.contains("youtu.be") ||
                        videoUrl.contains(".youtube."))
        ) {
            // The check above is a plain substring match, so any URL containing one of those
            // fragments is handed off. If startActivity throws, finish is skipped and the activity
            // stays open.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                i.putExtra("force_fullscreen", true);
                startActivity(i);
                Video.this.finish();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before API 24 there is no multi-window mode, so the player is released once the activity
        // pauses; later versions keep it until onStop so it can go on playing while visible in
        // split screen.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    /**
     * Any playback error, whether from loading or decoding, shows one dialog. Its OK button
     * dismisses it and finishes the activity, and exceptions while building the dialog are
     * ignored.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Video Play Error");
            dialog.setMessage("System is unable to find the requested video.\n\nPlease check if you have the active internet connection, and try again.");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Video.this.finish();
                }
            });
            dialog.create().show();
        } catch (Exception e) {
        }


    }

    /**
     * The playWhenReady parameter hides the field of the same name and is not used. Only
     * STATE_ENDED acts, closing the activity once the media plays through.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            Video.this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below API 24 the player was released in onPause, so it is rebuilt here; on later
        // versions it is rebuilt only if onStart left none.
        if (Util.SDK_INT < Build.VERSION_CODES.N || player == null) {
            setupPlayer();
        }
        // Reapplied on every resume, so the bars are hidden again whenever the activity comes back
        // to the front.
        hideSystemUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the player is built here, paired with its release in onStop.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            setupPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }


    // Setup ExoPlayer
    public void setupPlayer() {

        // An existing player is reused; a new one gets an adaptive track selector driven by a
        // bandwidth meter.
        if (player == null) {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory bandwidthFactory = new AdaptiveTrackSelection.Factory();
            player = new SimpleExoPlayer.Builder(Video.this).setBandwidthMeter(bandwidthMeter).setTrackSelector(new DefaultTrackSelector(Video.this, bandwidthFactory)).build();
        }

        // link the player to the view.
        playerView = findViewById(R.id.exoPlayer);
        // The data source sends a user agent built from the package name, and the default
        // extractors let the progressive source detect the container format from the stream
        // itself.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(Video.this, Util.getUserAgent(Video.this, getPackageName()));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // No load listener is added, so no load events are reported, but errors still reach
        // onPlayerError through the player.
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(defaultDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.requestFocus();
        // Restores what releasePlayer saved. seekTo runs before prepare, and prepare's
        // resetPosition of false keeps that seek: window 0 at 42000 ms resumes 42 seconds in.
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(resumeWindow, resumePosition);
        player.prepare(source, false, false);
        // Registers for the error and end-of-playback callbacks above; releasePlayer removes this
        // listener again.
        player.addListener(this);
    }
}
