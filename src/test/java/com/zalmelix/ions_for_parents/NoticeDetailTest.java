/*
 * Exercises the notice detail screen against the local server that the School rule starts for each
 * test. Each test calls sportsDay, which signs in, taps the Sports Day notice on Home and builds
 * the detail screen from the intent Home recorded. The first test checks the shown text, the
 * attachment count, and which screen or intent each attachment tap launches. The other two tap the
 * Timetable file, fake the DownloadManager finishing with finish, and then check the toast and
 * whether a viewer intent follows.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest {
    /**
     * before() runs for every test, so each test gets its own server process with App.sServer
     * pointed at it; school.url builds the expected URLs.
     */
    @Rule
    public School school = new School();

    /** Signs in and taps the Sports Day notice in Home's list. */
    public HomeNoticesDetail sportsDay() throws Exception {
        // signIn returns only after the Login screen has finished and Home has been built from the
        // intent it recorded.
        Home home = School.signIn("parent", "secret");
        String text = "Sports Day is on Friday. Pupils come in their house colours.";
        // The notice list loads in the background, so the text is polled for first; without the
        // wait find could return null and the click would throw.
        School.waitFor(() -> School.shows(home, text));
        // find compares a TextView's whole trimmed text, so the notice body must match exactly.
        School.find(home.getWindow().getDecorView(), text).performClick();
        // Robolectric records started activities instead of launching them, so the detail screen
        // is built from the recorded intent.
        return (HomeNoticesDetail) School.start(shadowOf(home).getNextStartedActivity()).get();
    }

    @Test
    public void aNoticeShowsItsTitleDateAndAttachmentsAndTheirTapsOpenThem() throws Exception {
        HomeNoticesDetail detail = sportsDay();
        assertTrue(School.shows(detail, "Sports Day"));
        assertTrue(School.shows(detail, "2026-12-01"));
        LinearLayout attachments = detail.findViewById(R.id.llAttachments);
        // Five attachment rows; the picture is the first, and the others tapped here are found by
        // their visible labels.
        assertEquals(5, attachments.getChildCount());

        // The picture row is tapped through its image view because it has no text label to find.
        attachments.getChildAt(0).findViewById(R.id.ivPicture).performClick();
        // getNextStartedActivity pops recorded intents in order, so each tap's intent is checked
        // straight after that tap.
        Intent picture = shadowOf(detail).getNextStartedActivity();
        assertEquals(Picture.class.getName(), picture.getComponent().getClassName());
        assertEquals(school.url + "files/picture.png", picture.getStringExtra("Picture"));

        School.find(attachments, "The school song").performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Video.class.getName(), video.getComponent().getClassName());
        // The URL is passed unchanged; the Video screen decides whether to play it or hand it on,
        // as VideoTest shows.
        assertEquals("https://www.youtube.com/watch?v=sportsday", video.getStringExtra("Video"));

        School.find(attachments, "School calendar").performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        // A link opens with ACTION_VIEW and its URL as data, with no component, so Android picks
        // the app.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.school.example/calendar", link.getDataString());
    }

    /**
     * Fakes the system finishing a download: sets the status on the shadow request with that id,
     * then broadcasts ACTION_DOWNLOAD_COMPLETE carrying the id. It is public and static so
     * PictureTest reuses it.
     */
    public static void finish(Context context, long id, int status) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The status is set before the broadcast so that anything querying the download on receipt
        // sees the final state.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aFileIsDownloadedIntoDownloadsAndOpenedOnceComplete() throws Exception {
        HomeNoticesDetail detail = sportsDay();
        School.find(detail.findViewById(R.id.llAttachments), "Timetable").performClick();
        // lastDownload returns {id, local URI}; the destination is a notices folder under the
        // public Download directory.
        String[] download = School.lastDownload(detail);
        assertTrue(download[1].endsWith("/Download/eSchool/notices/timetable.pdf"));

        // The id comes back as a string and is parsed to the long that DownloadManager uses.
        finish(detail, Long.parseLong(download[0]), DownloadManager.STATUS_SUCCESSFUL);

        // The toast is posted asynchronously after the broadcast, so it is polled for.
        School.waitFor(() -> "Download completed: timetable.pdf".equals(ShadowToast.getTextOfLatestToast()));
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is handed over as a URI with the app's own provider authority, not as a file
        // path.
        assertEquals("com.zalmelix.ions_for_parents.provider", open.getData().getAuthority());
        // The provider URI's path still ends with the download's relative location.
        assertTrue(open.getData().getPath().endsWith("/Download/eSchool/notices/timetable.pdf"));
    }

    @Test
    public void aFailedDownloadGetsAnErrorToast() throws Exception {
        HomeNoticesDetail detail = sportsDay();
        School.find(detail.findViewById(R.id.llAttachments), "Timetable").performClick();

        // Same tap as above, but the request is marked STATUS_FAILED.
        finish(detail, Long.parseLong(School.lastDownload(detail)[0]), DownloadManager.STATUS_FAILED);

        School.waitFor(() -> "An ERROR occurred while downloading the File, please re-try".equals(ShadowToast.getTextOfLatestToast()));
        // No intent is recorded at all, which also shows the Timetable tap itself started no
        // activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
