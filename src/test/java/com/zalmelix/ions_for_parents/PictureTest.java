/*
 * Exercises the full-screen picture screen, started directly with a server image URL in the
 * "Picture" extra and no sign-in. The test waits for the image to load into the zoomable view,
 * triggers the toolbar's download item, and completes the request with NoticeDetailTest.finish.
 * Unlike the notice timetable, a finished picture download only shows a toast and opens nothing.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    @Rule
    public School school = new School();

    @Test
    public void aPictureShowsAndItsDownloadIsSavedAndReported() throws Exception {
        // Built from an explicit intent so that no sign-in or Home screen is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Picture.class);
        intent.putExtra("Picture", school.url + "files/picture.png");
        Picture picture = (Picture) School.start(intent).get();
        ImageView view = picture.findViewById(R.id.ivPicture);
        // The layout's ivPicture must be the app's TouchImageView.
        assertTrue(view instanceof TouchImageView);
        // The placeholder cross-fades into the picture from the server.
        School.waitFor(() -> view.getDrawable() instanceof TransitionDrawable);
        // Index 1 is the transition's second layer, which must hold the decoded bitmap.
        assertTrue(((TransitionDrawable) view.getDrawable()).getDrawable(1) instanceof BitmapDrawable);

        ((Toolbar) picture.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.iDownload, 0);
        // Pictures are saved directly under eSchool, not under a notices subfolder.
        String[] download = School.lastDownload(picture);
        assertTrue(download[1].endsWith("/Download/eSchool/picture.png"));

        NoticeDetailTest.finish(picture, Long.parseLong(download[0]), DownloadManager.STATUS_SUCCESSFUL);
        School.waitFor(() -> "Download completed: picture.png".equals(ShadowToast.getTextOfLatestToast()));
        // Null means that no viewer was launched after the completed download.
        assertNull(shadowOf(picture).getNextStartedActivity());
    }
}
