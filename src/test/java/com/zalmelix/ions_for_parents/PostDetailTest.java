/*
 * Exercises the post detail screen, which gets a whole Post through the "Post" extra instead of
 * fetching it. open builds a fixed post with one picture and a given video URL and sets the screen
 * up. The tests check the shown fields, the picture and video rows and where a video tap goes,
 * that the screen survives recreate, and that an empty Post survives Java serialization.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmelix.ions_for_parents.classes.Post;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    @Rule
    public School school = new School();

    /**
     * The picture URL is passed twice, once as a single field and once as the only element of a
     * JSON array; the comments array is empty. setup() runs create, start, resume and visible.
     */
    public ActivityController<HomePostsDetail> open(String video) {
        String picture = school.url + "files/picture.png";
        Post post = new Post(3, "Prize Day", "Events", "2026-12-05 10:00", "", "<p>Prizes for every house.</p>",
                picture, "", "", video, 0, new JSONArray(), new JSONArray().put(picture), "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePostsDetail.class);
        // Passing a Post as an extra relies on it being Serializable, which the last test also
        // uses.
        intent.putExtra("Post", post);
        return Robolectric.buildActivity(HomePostsDetail.class, intent).setup();
    }

    @Test
    public void aPostShowsItsFieldsPicturesAndMp4AndSurvivesBeingRecreated() throws Exception {
        String mp4 = school.url + "files/clip.mp4";
        // recreate destroys and rebuilds the screen, so every assertion below runs against the
        // rebuilt instance.
        ActivityController<HomePostsDetail> controller = open(mp4).recreate();
        HomePostsDetail detail = controller.get();

        assertTrue(School.shows(detail, "Prize Day"));
        assertTrue(School.shows(detail, "2026-12-05 10:00"));
        assertTrue(School.shows(detail, "Events"));
        // The body arrives as HTML but is matched as plain text; find trims before comparing, so
        // surrounding whitespace does not matter.
        assertTrue(School.shows(detail, "Prizes for every house."));
        LinearLayout rows = detail.findViewById(R.id.llPictures);
        // With a video there are three rows and the video row is last, at index 2; the test below
        // shows a post without video has two.
        assertEquals(3, rows.getChildCount());
        ImageView icon = rows.getChildAt(2).findViewById(R.id.ivIcon);
        // getCreatedFromResId tells which resource the icon came from: an mp4 gets the video
        // mipmap.
        assertEquals(R.mipmap.video, shadowOf(icon.getDrawable()).getCreatedFromResId());

        rows.getChildAt(2).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(Video.class.getName(), next.getComponent().getClassName());
        // The row passes the mp4 URL unchanged to the Video screen.
        assertEquals(mp4, next.getStringExtra("Video"));
    }

    @Test
    public void aYouTubeVideoGetsItsRowAndAPostWithoutVideoNone() throws Exception {
        String youtube = "https://www.youtube.com/watch?v=prizeday";
        HomePostsDetail detail = open(youtube).get();
        LinearLayout rows = detail.findViewById(R.id.llPictures);
        assertEquals(3, rows.getChildCount());
        assertTrue(School.shows(detail, youtube));
        // A watch link gets the youtube mipmap instead, and the URL itself is shown as text.
        assertEquals(R.mipmap.youtube, shadowOf(((ImageView) rows.getChildAt(2).findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        rows.getChildAt(2).performClick();
        assertEquals(youtube, shadowOf(detail).getNextStartedActivity().getStringExtra("Video"));

        // An empty video string adds no video row.
        HomePostsDetail plain = open("").get();
        assertEquals(2, ((LinearLayout) plain.findViewById(R.id.llPictures)).getChildCount());
    }

    @Test
    public void aPostWithoutCommentsOrPicturesCanBeSavedAndRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // org.json's JSONArray does not implement Serializable, so this checks that a Post whose
        // JSON arrays are null still survives a write and read.
        new ObjectOutputStream(bytes).writeObject(new Post());
        Post copy = (Post) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertNull(copy.jaComments);
        assertNull(copy.jaPictures);
    }
}
