/*
 * Exercises the Student screen and its pages for one of the signed-in account's children.
 * student(index) signs in, takes that child from App.alChildren, and starts Student with it in the
 * "Child" extra. The tests cover homework order and per-child cache files read through Common, the
 * empty and refused states, pull-to-refresh, a homework file downloaded once and then opened, the
 * parents' tabs, and the homework detail screen.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmelix.ions_for_parents.classes.Child;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudentTest {
    @Rule
    public School school = new School();

    /** Signs in and opens the Student screen for the account's child at that index, as Home's menu does. */
    public static Student student(int index) throws Exception {
        Home home = School.signIn("parent", "secret");
        Intent intent = new Intent(home, Student.class);
        // In these tests index 0 is a child with homework and index 1 one without.
        intent.putExtra("Child", App.alChildren.get(index));
        return (Student) School.start(intent).get();
    }

    @Test
    public void aChildsHomeworkComesFromTheServerNewestFirstAndIsCachedPerChild() throws Exception {
        Student student = student(0);
        // The homework page has to be added by the time setup() returns.
        StudentHomework page = School.page(student, StudentHomework.class);

        // The list fills in the background; the wait is for exactly two entries.
        School.waitFor(() -> page.alHomeworks.size() == 2);
        // The entries come in descending iHomework order: 12, then 11.
        assertEquals(12, page.alHomeworks.get(0).iHomework);
        assertEquals(11, page.alHomeworks.get(1).iHomework);
        School.waitFor(() -> School.shows(student, "Mathematics"));
        assertTrue(School.shows(student, "Ayesha Khan"));
        assertTrue(School.shows(student, "# R-2019-041"));
        assertTrue(School.shows(student, "Grade 5 (B)"));
        // Viewing child 0 writes only that child's cache file; the other file reads back as an
        // empty string.
        assertTrue(Common.readFile(student, "homework-501.json").contains("Fractions"));
        assertEquals("", Common.readFile(student, "homework-502.json"));
    }

    @Test
    public void aChildWithoutHomeworkGetsTheNoHomeworkRowAndItsStatusColour() throws Exception {
        Student student = student(1);
        StudentHomework page = School.page(student, StudentHomework.class);

        School.waitFor(() -> School.shows(student, "No Homework"));
        // The "No Homework" row is itself an entry with iHomework 0, so the list is not empty.
        assertEquals(0, page.alHomeworks.get(0).iHomework);
        // Graduated is green.
        LinearLayout separator = page.vRoot.findViewById(R.id.llSeparator);
        // The separator in the page's root view takes the child's status colour.
        assertEquals(Color.parseColor("#00bb00"), ((ColorDrawable) separator.getBackground()).getColor());
    }

    @Test
    public void theServerRefusesAChildOfAnotherAccount() throws Exception {
        School.signIn("parent", "secret");
        // Id 999 is not one of the account's children; the server refuses it, the screen shows an
        // error, and unlike the no-homework case no row is added.
        Child stranger = new Child();
        stranger.iStudent = 999;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Student.class);
        intent.putExtra("Child", stranger);
        Student student = (Student) School.start(intent).get();

        School.waitFor(() -> School.shows(student, "An ERROR occurred, please re-try"));
        StudentHomework page = School.page(student, StudentHomework.class);
        assertEquals(0, page.alHomeworks.size());

        // After a refused refresh the spinner stops and bSwipeRefresh is reset to false.
        School.swipe(page.srLayout);
        School.waitFor(() -> !page.srLayout.isRefreshing());
        assertFalse(page.bSwipeRefresh);
    }

    @Test
    public void homeworkArrivingAfterNoneReplacesTheNoHomeworkRow() throws Exception {
        // Seeding the cache with an empty array makes the page first show "No Homework"; the first
        // swipe fetches real homework to replace that row, and the second checks that another
        // refresh keeps it.
        Common.writeFile(RuntimeEnvironment.getApplication(), "homework-501.json", "[]");
        Student student = student(0);
        StudentHomework page = School.page(student, StudentHomework.class);
        School.waitFor(() -> School.shows(student, "No Homework"));

        School.swipe(page.srLayout);
        School.waitFor(() -> School.shows(student, "Mathematics"));
        School.swipe(page.srLayout);
        School.waitFor(() -> !page.srLayout.isRefreshing());
        assertTrue(School.shows(student, "Mathematics"));
    }

    @Test
    public void aHomeworkFileIsDownloadedOnceAndThenOpened() throws Exception {
        Student student = student(0);
        School.waitFor(() -> School.shows(student, "Worksheet"));
        // The first tap enqueues a download; downloaded then writes the file where that download
        // points.
        School.find(student.getWindow().getDecorView(), "Worksheet").performClick();
        School.downloaded(student);

        // With the file present, the second tap opens it instead of downloading again; the
        // Worksheet is stored as timetable.pdf under eSchool/homework.
        School.find(student.getWindow().getDecorView(), "Worksheet").performClick();
        assertTrue(shadowOf(student).getNextStartedActivity().getData().getPath().endsWith("/Download/eSchool/homework/timetable.pdf"));
    }

    @Test
    public void theParentsTabsShowTheFatherAndTheMother() throws Exception {
        Student student = student(0);

        // Parent details load asynchronously, so one name is awaited before the rest are checked.
        School.waitFor(() -> School.shows(student, "Sara Khan"));
        assertTrue(School.shows(student, "Father Profile"));
        assertTrue(School.shows(student, "Mother Profile"));
        assertTrue(School.shows(student, "Imran Khan"));
        assertTrue(School.shows(student, "Banker"));
        assertTrue(School.shows(student, "Senior Teacher"));
        // The address is one TextView with a line break, matched exactly.
        assertTrue(School.shows(student, "12 Canal Road\nLahore 54000"));
    }

    @Test
    public void oneHomeworkShowsItsDetailsAndAttachments() throws Exception {
        Student student = student(0);
        School.waitFor(() -> School.shows(student, "Exercise 4.2, questions 1 to 10."));
        // Tapping the homework's description records the detail screen's intent, and start builds
        // that screen.
        School.find(student.getWindow().getDecorView(), "Exercise 4.2, questions 1 to 10.").performClick();
        StudentHomeworkDetail detail = (StudentHomeworkDetail) School.start(shadowOf(student).getNextStartedActivity()).get();

        assertTrue(School.shows(detail, "Mathematics"));
        assertTrue(School.shows(detail, "2026-12-14"));
        assertTrue(School.shows(detail, "Fractions"));
        // The topic block is visible for this homework, whose topic is Fractions.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llTopic).getVisibility());
        LinearLayout attachments = detail.findViewById(R.id.llAttachments);
        assertEquals(5, attachments.getChildCount());

        School.find(attachments, "Adding fractions").performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Video.class.getName(), video.getComponent().getClassName());
        assertEquals(school.url + "files/clip.mp4", video.getStringExtra("Video"));

        School.find(attachments, "Worksheet").performClick();
        // A file attachment enqueues a download instead of opening a screen.
        assertTrue(School.lastDownload(detail)[1].endsWith("/Download/eSchool/homework/timetable.pdf"));
    }
}
