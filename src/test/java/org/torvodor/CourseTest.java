/*
 * Robolectric tests that drive the course screens against the backend: the course list in
 * MainActivity, CourseInfoActivity for a free and a paid course, the payment kit's
 * PWECouponsActivity and its timeout screen, and MyCourseActivity. Each test calls logIn first,
 * then starts an activity and checks the Intent it launches next, the toast it shows, or the
 * enrolment answer read back from the network API. The demoCourse helper fetches the DemoCourse
 * objects from the network API, so CourseInfoActivity is started with server data rather than
 * hand-built extras. The payment tests use pay to capture the launch for a result, then send the
 * coupon screen's result back through deliverResult.
 */
package org.torvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellalix.payment.kit.TransactionTimeOutExpire;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Course;
import org.torvodor.model.DemoCourse;
import org.torvodor.model.UserProfile;

/** All courses, course info, payment, payment timeout, my courses. */
public class CourseTest extends AppTestBase {

    @Test
    public void allCoursesListsThemAndOpensOneAndTheMenu() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class);
        // Row 1 is clicked below, so the test waits for two rows; row 0 is expected to be the free
        // Core Java course.
        RecyclerView list = awaitRows(main, R.id.recyclerViewCourse, 2);
        assertEquals("Core Java", rowText(list, 0, R.id.textViewCourseName));

        // The click goes to the row's inner layout, not the row itself, and the opened Intent must
        // carry the DemoCourse under the demo_course key with the paid course's id.
        row(list, 1).findViewById(R.id.linearLayoutCourse).performClick();
        Intent info = awaitNext(main);
        assertOpens(CourseInfoActivity.class, info);
        assertEquals(PAID_COURSE, ((DemoCourse) info.getSerializableExtra(string(R.string.demo_course)))
                .getCourse().getCourseId());

        // Each menu click is checked before the next one, so every started Intent is matched to
        // its own menu item.
        shadowOf(main).clickMenuItem(R.id.menuMyCourses);
        assertOpens(MyCourseActivity.class, awaitNext(main));
        shadowOf(main).clickMenuItem(R.id.menuChangePassword);
        assertOpens(ChangePasswordActivity.class, awaitNext(main));
        shadowOf(main).clickMenuItem(R.id.menuFeedback);
        assertOpens(FeedBackActivity.class, awaitNext(main));
    }

    @Test
    public void courseInfoShowsTheCourseAndTakesAFreeOne() throws Exception {
        logIn();
        DemoCourse demoCourse = demoCourse(FREE_COURSE);
        CourseInfoActivity info = courseInfo(demoCourse);
        assertEquals("12", text(info, R.id.textViewNoOfHours));
        // A zero fee shows as the rupee label followed by "0.0", and the pay button then offers
        // free access.
        assertEquals(string(R.string.rs) + " 0.0", text(info, R.id.textViewFees));
        assertEquals("4", text(info, R.id.textViewNoOfLectures));
        assertEquals(string(R.string.get_free_access), text(info, R.id.buttonMakePayment));

        // The second demo button plays the second video, so the expected link is index 1 of the
        // demo list.
        click(info, R.id.imageButtonDemo2);
        Intent player = awaitNext(info);
        assertOpens(VideoPlayerActivity.class, player);
        assertEquals(demoCourse.getVideos().get(1).getUrl(), player.getStringExtra(string(R.string.video_link)));
        click(info, R.id.textViewSyllabus);
        // The syllabus launch is checked only by its course id extra; the default of 0 would show
        // up as a missing extra.
        assertEquals(FREE_COURSE, awaitNext(info).getIntExtra(string(R.string.course_id), 0));
        click(info, R.id.textViewFacultyProfile);
        assertOpens(FacultyProfileActivity.class, awaitNext(info));

        // For a free course the button enrols directly: MyCourseActivity opens, a success toast
        // shows and the server now answers "Yes".
        click(info, R.id.buttonMakePayment);
        assertOpens(MyCourseActivity.class, awaitNext(info));
        assertEquals(string(R.string.message_course_added_success), toast());
        assertEquals("Yes", isAnyCourseAdded());
    }

    @Test
    public void courseInfoHandlesMissingDemosPurchasedCoursesAndBack() throws Exception {
        logIn();
        // Enrolling first makes the button read go_to_my_courses instead of a payment offer.
        enrol(PAID_COURSE);
        DemoCourse demoCourse = demoCourse(PAID_COURSE);
        // Keeping one demo video leaves the second demo button with nothing to play. The subList
        // view is copied into a new ArrayList because the view is not Serializable, and the
        // DemoCourse travels as a serializable extra.
        demoCourse.setVideos(new ArrayList<>(demoCourse.getVideos().subList(0, 1)));
        CourseInfoActivity info = courseInfo(demoCourse);

        click(info, R.id.imageButtonDemo2);
        assertEquals(string(R.string.demo_video_coming_soon), toast());

        assertEquals(string(R.string.go_to_my_courses), text(info, R.id.buttonMakePayment));
        click(info, R.id.buttonMakePayment);
        assertOpens(MyCourseActivity.class, awaitNext(info));

        // A fresh screen is needed because the previous one already left for MyCourseActivity;
        // back from it must open MainActivity and finish.
        info = courseInfo(demoCourse);
        info.onBackPressed();
        assertOpens(MainActivity.class, awaitNext(info));
        assertTrue(info.isFinishing());
    }

    @Test
    public void paidCourseOpensThePaymentKitAndAPaidAnswerAddsIt() throws Exception {
        logIn();
        CourseInfoActivity info = courseInfo(demoCourse(PAID_COURSE));
        ShadowActivity.IntentForResult payment = pay(info);
        assertEquals(100, payment.requestCode);
        // The amount goes to the kit as a float extra, 1499 for the paid course, and a delta of 0
        // demands an exact match.
        assertEquals(1499f, payment.intent.getFloatExtra("trxn_amount", 0), 0);
        assertEquals(EMAIL, payment.intent.getStringExtra("trxn_email_id"));

        // The kit is not run here; a RESULT_OK with the success text in the "result" extra stands
        // for a completed payment.
        shadowOf(info).receiveResult(payment.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", string(R.string.response_payment_success)));
        assertOpens(MyCourseActivity.class, awaitNext(info));
        assertEquals("Yes", isAnyCourseAdded());
    }

    @Test
    public void cancelledPaymentTellsTheUser() throws Exception {
        logIn();
        CourseInfoActivity info = courseInfo(demoCourse(PAID_COURSE));
        ShadowActivity.IntentForResult payment = pay(info);
        // The real coupon screen is started with the captured Intent, so the result it sets on
        // back is the kit's own cancel answer.
        PWECouponsActivity coupons = start(payment.intent, PWECouponsActivity.class);
        coupons.onBackPressed();

        deliverResult(info, payment, coupons);
        assertEquals(string(R.string.message_user_cancelled_payment), toast());
        assertEquals("No", isAnyCourseAdded());
    }

    @Test
    public void paymentTimeoutGoesBackThroughTheTimeoutScreen() throws Exception {
        logIn();
        CourseInfoActivity info = courseInfo(demoCourse(PAID_COURSE));
        ShadowActivity.IntentForResult payment = pay(info);
        PWECouponsActivity coupons = start(payment.intent, PWECouponsActivity.class);

        // Advancing the main looper's clock by 15 minutes runs the delayed tasks posted by the
        // coupon screen, and the test expects one of them to open the timeout screen.
        shadowOf(coupons.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Intent timeoutIntent = shadowOf(coupons).getNextStartedActivity();
        assertOpens(TransactionTimeOutExpire.class, timeoutIntent);
        TransactionTimeOutExpire timeout = start(timeoutIntent, TransactionTimeOutExpire.class);
        timeout.onBackPressed();
        assertTrue(timeout.isFinishing());

        // The coupon screen's result after a timeout must show the payment failure message.
        deliverResult(info, payment, coupons);
        assertEquals(string(R.string.message_payment_failure), toast());
    }

    @Test
    public void myCoursesListsTheUsersCoursesAndOpensChapters() throws Exception {
        logIn();
        enrol(FREE_COURSE);
        MyCourseActivity myCourses = start(MyCourseActivity.class);
        // Only the enrolled free course should be listed, so one row is awaited.
        RecyclerView list = awaitRows(myCourses, R.id.recyclerViewMyCourse, 1);
        assertEquals("Core Java", rowText(list, 0, R.id.textViewMyCourseName));

        row(list, 0).findViewById(R.id.linearLayoutMyCourse).performClick();
        Intent chapters = awaitNext(myCourses);
        assertOpens(ChapterActivity.class, chapters);
        // Chapters receive a plain Course under the course key, not the DemoCourse used by the
        // info screen.
        assertEquals(FREE_COURSE, ((Course) chapters.getSerializableExtra(string(R.string.course))).getCourseId());

        myCourses.onBackPressed();
        assertOpens(MainActivity.class, awaitNext(myCourses));
    }

    /**
     * The call runs synchronously through execute(), signed with the test password and a profile
     * holding only the mobile number; a missing id fails the test with an AssertionError naming
     * it.
     */
    static DemoCourse demoCourse(int courseId) throws Exception {
        UserProfile userProfile = profile(null, MOBILE, null, null);
        List<DemoCourse> demoCourses = new RetrofitHelper().getNetworkApi()
                .getAllCoursesWithDemo(authHeader(PASSWORD), userProfile).execute().body();
        for (DemoCourse demoCourse : demoCourses) {
            if (demoCourse.getCourse().getCourseId() == courseId) {
                return demoCourse;
            }
        }
        throw new AssertionError("no course " + courseId);
    }

    private static CourseInfoActivity courseInfo(DemoCourse demoCourse) {
        // The Intent carries only the DemoCourse extra, under the same key the course list uses
        // when it opens this screen.
        return start(new Intent().putExtra(string(R.string.demo_course), demoCourse), CourseInfoActivity.class);
    }

    private static ShadowActivity.IntentForResult pay(CourseInfoActivity info) {
        click(info, R.id.buttonMakePayment);
        // A one-element array lets the polling lambda store its result, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        await(() -> (payment[0] = shadowOf(info).getNextStartedActivityForResult()) != null);
        // The same launch is also read from the plain started-activity queue, which checks its
        // target is the coupon screen and removes it so later awaitNext calls do not see it.
        assertOpens(PWECouponsActivity.class, shadowOf(info).getNextStartedActivity());
        return payment[0];
    }

    private static void deliverResult(CourseInfoActivity info, ShadowActivity.IntentForResult payment,
                                      PWECouponsActivity coupons) {
        // The coupon screen must be finishing, so the result code and Intent it set are final
        // before they are handed back to the info screen for the original request.
        assertTrue(coupons.isFinishing());
        shadowOf(info).receiveResult(payment.intent, shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
    }

    private static String isAnyCourseAdded() throws Exception {
        // The server answers with the text "Yes" or "No"; the tests compare that string rather
        // than a boolean.
        return new RetrofitHelper().getNetworkApi()
                .isAnyCourseAdded(authHeader(PASSWORD), profile(null, MOBILE, null, null)).execute().body();
    }
}
