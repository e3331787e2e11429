/*
 * Base for the Robolectric app tests: before each test it starts a fresh local CourseBackend and
 * points the app's static Config URLs at it, and after each test it stops it. Helpers start
 * activities, type and click, and read texts, errors, toasts and next started intents; await ties
 * them together by running the main looper while real HTTP replies arrive from other threads.
 * Other helpers seed state the way the app would, by calling the backend through RetrofitHelper
 * and by writing the shared preferences.
 */
package org.torvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import coursebackend.CourseBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.UserCourse;
import org.torvodor.model.UserProfile;
import org.torvodor.utils.Config;

/**
 * Runs the app's screens under Robolectric against the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Ten digits, a length the registration form accepts as a mobile number.
     */
    static final String MOBILE = "9876543210";
    static final String EMAIL = "asha@example.com";
    static final String PASSWORD = "secret1";
    /**
     * Course ids as the backend knows them; tests use FREE_COURSE for enrolment and the course
     * screens.
     */
    static final int FREE_COURSE = 1;
    static final int PAID_COURSE = 2;

    /**
     * Replaced in every test; some tests stop it early to reach server-down branches, and
     * stopBackend still runs after them.
     */
    CourseBackend backend;

    @Before
    public void startBackend() {
        backend = CourseBackend.start(0);
        // The real port is read back, so every URL below changes per test.
        String base = "http://127.0.0.1:" + backend.port() + "/";
        // Static fields, so each test rewrites them for its own backend before any screen starts.
        Config.API_URL = base + "api/service/";
        Config.COURSE_BANNER_URL = base + "images/course/banner/";
        Config.FACULTY_PROFILE_URL = base + "images/faculty/profile/";
        // Sets up Picasso's provider under this authority so Picasso has a context when screens
        // load banners and photos.
        Robolectric.setupContentProvider(PicassoProvider.class, "org.torvodor.com.squareup.picasso");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, waiting for real HTTP answers. */
    static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, because replies come from real network threads, not
        // from the looper's virtual clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass advances the looper's clock 100 ms and runs whatever callbacks are due,
            // including delivered replies, before the condition is checked; with a 10 ms pause per
            // pass, the 10 s deadline allows at most about a thousand passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short real pause lets network threads post their results between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent awaitNext(Activity activity) {
        // A one-slot array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes the intent it returns, so each intent is seen once.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertOpens(Class<?> expected, Intent intent) {
        // Compares class names only; an intent without a component throws here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activityClass), activityClass);
    }

    static <T extends Activity> T start(Intent intent, Class<T> activityClass) {
        // setClass overrides any component already in the intent, so callers can pass bare intents
        // holding only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
        // setup() runs create, start, post-create and resume and makes the activity visible before
        // returning.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null when the field shows no error.
     */
    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /**
     * setText changes the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        // Text of the latest toast since the last reset, or null if there is none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the form to come back from behind the progress overlay with the given message. */
    static void awaitFormBack(Activity activity, int progressId, int formId, int messageId) {
        // Waits on the form, not the overlay, then checks that the overlay is hidden, the toast
        // matches and no screen was opened.
        await(() -> activity.findViewById(formId).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(progressId).getVisibility());
        assertEquals(string(messageId), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clears the toast so a later check cannot pass on this one's message.
        ShadowToast.reset();
    }

    /** Waits until the list has the given number of rows and lays them out. */
    static RecyclerView awaitRows(Activity activity, int listId, int rows) {
        RecyclerView list = activity.findViewById(listId);
        // Waits for this exact count; the adapter must already be set or the poll throws.
        await(() -> list.getAdapter().getItemCount() == rows);
        // A fixed 1080-pixel width and up to 100000 pixels of height lay out every row, so view
        // holders exist for row() to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Throws if the position has no laid-out holder, so call this after awaitRows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, on the app's own preferences file named by Config.SHARED_PREF.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHARED_PREF, 0);
    }

    static UserProfile profile(String name, String mobileNo, String emailId, String password) {
        UserProfile userProfile = new UserProfile();
        userProfile.setName(name);
        userProfile.setMobileNo(mobileNo);
        userProfile.setEmailId(emailId);
        userProfile.setPassword(password);
        return userProfile;
    }

    static String authHeader(String password) {
        // HTTP Basic credentials of EMAIL and the password; NO_WRAP keeps a trailing newline out,
        // so the value equals the stored header exactly. For example, authHeader(PASSWORD) is
        // "Basic " followed by the Base64 of EMAIL, a colon and PASSWORD.
        return "Basic " + Base64.encodeToString((EMAIL + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    /** Registers the test user on the backend, as OtpActivity does. */
    static void register() throws Exception {
        // The response is not checked, so callers rely on the backend having accepted it.
        new RetrofitHelper().getNetworkApi().addUserProfile(profile("Asha", MOBILE, EMAIL, PASSWORD)).execute();
    }

    /** Registers the test user and stores the login as the app does. */
    static void logIn() throws Exception {
        register();
        // commit writes synchronously, so the next activity started reads these keys.
        prefs().edit().putString(Config.MOBILE_NO, MOBILE).putString(Config.AUTH_HEADER, authHeader(PASSWORD)).commit();
    }

    static void enrol(int courseId) throws Exception {
        UserCourse userCourse = new UserCourse();
        userCourse.setCourseId(courseId);
        userCourse.setMobileNo(MOBILE);
        // Sends the header built from PASSWORD, so the user must already be registered with it, as
        // after logIn.
        new RetrofitHelper().getNetworkApi().addCourseToMyProfile(authHeader(PASSWORD), userCourse).execute();
    }
}
