/*
 * Exercises how the Video screen handles its "Video" extra: an mp4 plays in ExoPlayer, a failed
 * load shows an error dialog whose OK closes the screen, a watch link is handed to another app
 * through ACTION_VIEW, and a missing URL shows a toast and closes. play runs create first and
 * drives the rest of the lifecycle only when the screen has not finished in onCreate.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public School school = new School();

    /**
     * setup() is not used because it would run start and resume even on a finished screen; the
     * activity is returned either way.
     */
    public static Video play(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video.class);
        intent.putExtra("Video", url);
        ActivityController<Video> controller = Robolectric.buildActivity(Video.class, intent).create();
        // As on Android, a screen that finishes in onCreate is not started.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    @Test
    public void anMp4IsPlayed() throws Exception {
        Video video = play(school.url + "files/clip.mp4");

        // The player may still be null early on; STATE_READY means enough of the server's file has
        // loaded to play.
        School.waitFor(() -> video.player != null && video.player.getPlaybackState() == Player.STATE_READY);
        // The player must be the one attached to the on-screen view.
        assertEquals(video.player, video.playerView.getPlayer());
    }

    @Test
    public void aVideoThatFailsToLoadGetsAnErrorDialogWhoseOkCloses() throws Exception {
        // This URL fails to load, which should lead to an error dialog.
        Video video = play(school.url + "files/missing.mp4");

        // The dialog appears only after the player reports the failure, so it is polled for.
        School.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Video Play Error", shadowOf(dialog).getTitle().toString());
        // The positive button closes the screen, which is awaited below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        School.waitFor(() -> video.isFinishing());
    }

    @Test
    public void aYouTubeUrlGoesToAnotherApp() throws Exception {
        Video video = play("https://www.youtube.com/watch?v=sportsday");

        // The hand-off intent is recorded in onCreate, before any later lifecycle step.
        Intent next = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.youtube.com/watch?v=sportsday", next.getDataString());
        assertTrue(video.isFinishing());
    }

    @Test
    public void noUrlClosesWithAToast() throws Exception {
        // With a null URL the screen finishes before a player is made, so player stays null.
        Video video = play(null);

        assertEquals("No Video Found, please re-try.", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
        assertEquals(null, video.player);
    }
}
