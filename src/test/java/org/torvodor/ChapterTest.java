/*
 * Drives the chapter screens, and those a chapter or course opens, under Robolectric against the
 * local backend, with a user logged in before every test. Tests start a screen with a Course or
 * Chapter extra, wait for its rows, then check header texts, row texts and which screen a click
 * opens with which extra. Failure tests drop the network or stop the backend and check that each
 * screen hides its progress overlay, shows the matching toast and, where it has pull to refresh,
 * stops refreshing.
 */
package org.torvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Chapter;
import org.torvodor.model.Course;

/** Chapters and what each chapter card opens, the video player, syllabus and faculty profile. */
public class ChapterTest extends AppTestBase {

    /**
     * Chapter id whose content the backend serves in these tests: two videos, two interview
     * questions, two practice tests and two programs.
     */
    private static final int JAVA_BASICS = 101;

    @Before
    public void logInUser() throws Exception {
        // Every screen here calls the backend with a stored login, so one is written before each
        // test.
        logIn();
    }

    @Test
    public void chaptersListTheCourseAndEachCardOpensItsScreens() {
        Course course = new Course();
        course.setCourseId(FREE_COURSE);
        course.setCourseName("Core Java");
        // The course travels as a serializable extra carrying only its id and name; the rows come
        // from the backend.
        ChapterActivity chapters = start(new Intent().putExtra(string(R.string.course), course), ChapterActivity.class);
        RecyclerView list = awaitRows(chapters, R.id.recyclerViewChapter, 2);
        // Both headers start with a space.
        assertEquals(" Core Java", text(chapters, R.id.textViewCourseNameForChapter));
        assertEquals(" 2", text(chapters, R.id.textViewNoOfChaptersForCourse));
        assertEquals("Java Basics", rowText(list, 0, R.id.textViewChapterName));

        // Parallel arrays: the link at each index must open the screen at the same index.
        int[] links = {R.id.textViewChapterVideos, R.id.textViewChapterInterviewQuestions,
                R.id.textViewChapterPracticeTests, R.id.textViewChapterSolvedPrograms};
        Class<?>[] screens = {VideoActivity.class, InterviewQuestionActivity.class, PracticeTestActivity.class,
                AssignmentActivity.class};
        for (int i = 0; i < links.length; i++) {
            // Each pass clicks row 0, and awaitNext consumes the intent, so the next pass sees
            // only its own.
            row(list, 0).findViewById(links[i]).performClick();
            Intent intent = awaitNext(chapters);
            assertOpens(screens[i], intent);
            // Whichever screen opens receives the clicked row's chapter.
            assertEquals(JAVA_BASICS, ((Chapter) intent.getSerializableExtra(string(R.string.chapter))).getChapterId());
        }

        click(chapters, R.id.textViewMyCourseSyllabus);
        assertOpens(SyllabusActivity.class, awaitNext(chapters));
        click(chapters, R.id.textViewMyCourseFacultyProfile);
        // The faculty profile is checked by its course id extra only.
        assertEquals(FREE_COURSE, awaitNext(chapters).getIntExtra(string(R.string.course_id), 0));
    }

    @Test
    public void listsWithoutContentShowTheirEmptyText() {
        Course course = new Course();
        // A course id with no chapters on the backend.
        course.setCourseId(99);
        ChapterActivity chapters = start(new Intent().putExtra(string(R.string.course), course), ChapterActivity.class);
        await(() -> chapters.findViewById(R.id.textViewEmptyChapter).getVisibility() == View.VISIBLE);

        // A chapter id with no programs; the count header then reads zero.
        AssignmentActivity assignments = chapterScreen(AssignmentActivity.class, 999);
        await(() -> assignments.findViewById(R.id.textViewEmptyAssignment).getVisibility() == View.VISIBLE);
        assertEquals(" 0", text(assignments, R.id.textViewNoOfAssignmentsForChapter));
    }

    @Test
    public void chapterVideosListThemAndPlayOne() {
        VideoActivity videos = chapterScreen(VideoActivity.class, JAVA_BASICS);
        RecyclerView list = awaitRows(videos, R.id.recyclerViewVideo, 2);
        assertEquals("Hello Java", rowText(list, 0, R.id.textViewVideoName));

        // The click target is the row's inner layout, not the row view itself.
        row(list, 0).findViewById(R.id.linearLayoutVideo).performClick();
        Intent player = awaitNext(videos);
        assertOpens(VideoPlayerActivity.class, player);
        // The expected link includes this test's backend port.
        assertEquals("http://127.0.0.1:" + backend.port() + "/videos/java_hello.mp4",
                player.getStringExtra(string(R.string.video_link)));
    }

    @Test
    public void videoPlayerPlaysTheLinkWithTheVideoKey() throws Exception {
        String link = "http://127.0.0.1:" + backend.port() + "/videos/java_hello.mp4";
        VideoPlayerActivity player = start(new Intent().putExtra(string(R.string.video_link), link),
                VideoPlayerActivity.class);
        VideoView videoView = player.findViewById(R.id.videoView);
        // mUri and mHeaders are VideoView's private fields, read by reflection; mUri turns
        // non-null once the player has been given its link.
        await(() -> ReflectionHelpers.getField(videoView, "mUri") != null);

        // Fetched directly with the same credentials to compare with what the player sent.
        String key = new RetrofitHelper().getNetworkApi().getVideoApiKey(authHeader(PASSWORD)).execute().body();
        assertEquals(Uri.parse(link), ReflectionHelpers.getField(videoView, "mUri"));
        Map<String, String> headers = ReflectionHelpers.getField(videoView, "mHeaders");
        // The key must be passed as the X-Api-Key request header alongside the URI.
        assertEquals(key, headers.get("X-Api-Key"));
    }

    @Test
    public void interviewQuestionsListQuestionAndAnswer() {
        InterviewQuestionActivity questions = chapterScreen(InterviewQuestionActivity.class, JAVA_BASICS);
        RecyclerView list = awaitRows(questions, R.id.recyclerViewInterviewQuestion, 2);
        assertEquals(" 2", text(questions, R.id.textViewNoOfInterviewQuestionsForChapter));
        // Uses contains rather than equals, so the row may add text around the question and the
        // answer.
        assertTrue(rowText(list, 0, R.id.textViewInterviewQuestion).contains("What is the JVM?"));
        assertTrue(rowText(list, 0, R.id.textViewInterviewAnswer).contains("Java Virtual Machine"));
    }

    @Test
    public void practiceTestsMarkAnswersToggleTheSolutionAndRefresh() {
        PracticeTestActivity tests = chapterScreen(PracticeTestActivity.class, JAVA_BASICS);
        RecyclerView list = awaitRows(tests, R.id.recyclerViewPracticeTest, 2);
        // Row texts are numbered from 1, so row 0 starts with "1. ".
        assertEquals("1. Which keyword declares a constant in Java?",
                rowText(list, 0, R.id.textViewPracticeTestQuestion));

        // Option 3 is the right one for row 0 and option 2 the wrong one for row 1; each click
        // marks its row at once, with no await.
        row(list, 0).findViewById(R.id.radioButtonOption3).performClick();
        assertEquals(string(R.string.correct_answer), rowText(list, 0, R.id.textViewAnswer));
        row(list, 1).findViewById(R.id.radioButtonOption2).performClick();
        assertEquals(string(R.string.wrong_answer), rowText(list, 1, R.id.textViewAnswer));

        View solution = row(list, 0).findViewById(R.id.linearLayoutSolution);
        // The same button toggles: the first click shows the solution and relabels itself close,
        // the second hides it.
        row(list, 0).findViewById(R.id.buttonViewPracticeTestSolution).performClick();
        assertEquals(View.VISIBLE, solution.getVisibility());
        assertEquals(string(R.string.close), rowText(list, 0, R.id.buttonViewPracticeTestSolution));
        row(list, 0).findViewById(R.id.buttonViewPracticeTestSolution).performClick();
        assertEquals(View.GONE, solution.getVisibility());

        // A recycled row shows the stored choice of the question it is bound to, and keeps the other's.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // bindViewHolder rebinds row 1's holder to position 0, as recycling would, without
        // scrolling.
        list.getAdapter().bindViewHolder(holder, 0);
        assertTrue(((RadioButton) holder.itemView.findViewById(R.id.radioButtonOption3)).isChecked());
        assertFalse(((RadioButton) holder.itemView.findViewById(R.id.radioButtonOption2)).isChecked());
        assertEquals(string(R.string.correct_answer), ((TextView) holder.itemView.findViewById(R.id.textViewAnswer))
                .getText().toString());
        list.getAdapter().bindViewHolder(holder, 1);
        assertTrue(((RadioButton) holder.itemView.findViewById(R.id.radioButtonOption2)).isChecked());
        assertEquals(string(R.string.wrong_answer), ((TextView) holder.itemView.findViewById(R.id.textViewAnswer))
                .getText().toString());

        // Called directly instead of through a swipe; the rows reload from the backend.
        tests.onRefresh();
        list = awaitRows(tests, R.id.recyclerViewPracticeTest, 2);
        // A final copy for the lambda, since list was reassigned.
        RecyclerView refreshed = list;
        // After the reload the marked answer is hidden again, so the earlier choices are gone.
        await(() -> row(refreshed, 0).findViewById(R.id.textViewAnswer).getVisibility() == View.GONE);
    }

    @Test
    public void solvedProgramsListTitleAndProgram() {
        AssignmentActivity assignments = chapterScreen(AssignmentActivity.class, JAVA_BASICS);
        RecyclerView list = awaitRows(assignments, R.id.recyclerViewAssignment, 2);
        // This name comes from chapterScreen's Chapter extra, not from the backend.
        assertEquals(" Java Basics", text(assignments, R.id.textViewChapterNameForAssignment));
        assertTrue(rowText(list, 0, R.id.textViewAssignmentQuestion).contains("Print Hello World"));
        assertTrue(rowText(list, 0, R.id.textViewAssignmentProgram).contains("System.out.println"));
    }

    @Test
    public void syllabusShowsChaptersWithTheirTopics() {
        // Only the course id is passed; the course name below is loaded.
        SyllabusActivity syllabus = start(new Intent().putExtra(string(R.string.course_id), FREE_COURSE),
                SyllabusActivity.class);
        RecyclerView list = awaitRows(syllabus, R.id.recyclerViewSyllabus, 2);
        assertEquals(" Core Java", text(syllabus, R.id.textViewCourseNameForSyllabus));
        assertEquals(" 2", text(syllabus, R.id.textViewNoOfChaptersForSyllabus));
        // Chapter rows start with a bullet and a space.
        assertEquals("\u2022 Java Basics", rowText(list, 0, R.id.textViewSyllabusChapterName));

        RecyclerView topics = row(list, 0).findViewById(R.id.recyclerViewSyllabusTopics);
        // Read from the nested list's adapter, which needs no layout.
        assertEquals(3, topics.getAdapter().getItemCount());
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixel data, which the alpha checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facultyProfileShowsTheCoursesFacultyWithARoundPhoto() {
        FacultyProfileActivity faculty = start(new Intent().putExtra(string(R.string.course_id), FREE_COURSE),
                FacultyProfileActivity.class);
        // Waits for the faculty name from the backend before reading the other texts.
        await(() -> text(faculty, R.id.textViewFacultyName).equals("Asha Rao"));
        assertEquals("Senior Java Trainer", text(faculty, R.id.textViewDesignation));
        assertEquals("9 years", text(faculty, R.id.textViewExperience));

        ImageView photo = faculty.findViewById(R.id.imageViewFacultyPhoto);
        // Picasso loads the photo asynchronously, so the test waits for a bitmap drawable.
        await(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A transparent corner and an opaque centre show that the photo is clipped to a round
        // shape.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
    }

    @Test
    public void screensStopLoadingOfflineOrWhenTheServerIsDown() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // With no network, every screen must stop loading with the no-internet toast.
        assertEachStopsLoading(R.string.error_no_internet_connection);

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        // Network back, server gone: the same screens must report request failed.
        backend.stop();
        assertEachStopsLoading(R.string.error_request_failed);
    }

    private void assertEachStopsLoading(int messageId) {
        Course course = new Course();
        course.setCourseId(FREE_COURSE);
        // Carries both the Course and its id, so one intent serves the chapter, syllabus and
        // faculty screens.
        Intent forCourse = new Intent().putExtra(string(R.string.course), course)
                .putExtra(string(R.string.course_id), FREE_COURSE);
        assertStopsLoading(start(forCourse, ChapterActivity.class), R.id.linearLayoutProgressBarChapter,
                R.id.refreshChapters, messageId);
        assertStopsLoading(chapterScreen(PracticeTestActivity.class, JAVA_BASICS),
                R.id.linearLayoutProgressBarPracticeTest, R.id.refreshPracticeTests, messageId);
        assertStopsLoading(chapterScreen(AssignmentActivity.class, JAVA_BASICS),
                R.id.linearLayoutProgressBarAssignment, R.id.refreshAssignments, messageId);
        // 0 marks a screen without pull to refresh.
        assertStopsLoading(start(forCourse, SyllabusActivity.class), R.id.linearLayoutProgressBarSyllabus, 0,
                messageId);
        assertStopsLoading(start(forCourse, FacultyProfileActivity.class), R.id.linearLayoutProgressBarFacultyProfile,
                0, messageId);
    }

    /** Waits for the screen's overlay to go with the message, then, where it has one, for a pull to refresh to stop. */
    private static void assertStopsLoading(Activity screen, int progressId, int refreshId, int messageId) {
        View overlay = screen.findViewById(progressId);
        // Waits on the overlay, then checks the toast and resets it for the next screen.
        await(() -> overlay.getVisibility() == View.GONE);
        assertEquals(string(messageId), toast());
        ShadowToast.reset();
        if (refreshId != 0) {
            SwipeRefreshLayout swipe = screen.findViewById(refreshId);
            // Set by hand as a swipe would; the screen is cast to OnRefreshListener and must
            // implement it.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
            // The failed refresh must clear the spinner without bringing back the overlay.
            await(() -> !swipe.isRefreshing());
            assertEquals(View.GONE, overlay.getVisibility());
        }
    }

    private static <T extends Activity> T chapterScreen(Class<T> activityClass, int chapterId) {
        Chapter chapter = new Chapter();
        chapter.setChapterId(chapterId);
        // The fixed name is what the assignment header check expects.
        chapter.setChapterName("Java Basics");
        return start(new Intent().putExtra(string(R.string.chapter), chapter), activityClass);
    }

    /**
     * Local delegate, since Assert.assertTrue is not statically imported in this file.
     */
    private static void assertTrue(boolean condition) {
        org.junit.Assert.assertTrue(condition);
    }
}
