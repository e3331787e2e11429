/*
 * Drives the account screens end to end under Robolectric against the local backend started by
 * AppTestBase. Each test asserts which activity a screen opens next, which extras it passes, what
 * it stores in shared preferences and which toast or field error it shows. Backend state is seeded
 * through register, logIn and enrol before a screen starts, and some tests stop the backend or
 * drop the network to reach failure branches. Private helpers fill each form and build the OTP
 * screen's intent with a fixed code, so typing that code counts as the right OTP.
 */
package org.torvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.UserProfile;
import org.torvodor.utils.Config;

/** Start, register, OTP, forget password, log in, change password. */
public class AccountTest extends AppTestBase {

    @Test
    public void splashOpensRegistrationOnANewInstall() {
        // With no stored login in fresh preferences, the splash goes straight to registration.
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        assertOpens(RegistrationActivity.class, awaitNext(splash));
    }

    @Test
    public void splashRoutesByTheBackendsAnswer() throws Exception {
        // logIn registers the user and stores its mobile number and header, but the user has no
        // course yet, so the splash lands on the all-courses screen.
        logIn();
        assertOpens(MainActivity.class, awaitNext(start(SplashScreenActivity.class)));

        // Once the backend records an enrolment for the user, the same stored login routes to the
        // user's courses instead.
        enrol(FREE_COURSE);
        assertOpens(MyCourseActivity.class, awaitNext(start(SplashScreenActivity.class)));

        // Only the header is replaced, built from a password the backend does not hold, so the
        // stored mobile number stays and the rejection alone sends the splash to login.
        prefs().edit().putString(Config.AUTH_HEADER, authHeader("wrong")).commit();
        assertOpens(LoginActivity.class, awaitNext(start(SplashScreenActivity.class)));

        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. The toast is checked right after start with no
        // await, so the message must be shown while the activity is being set up, before any reply
        // could arrive.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        start(SplashScreenActivity.class);
        assertEquals(string(R.string.error_no_internet_connection), toast());
    }

    @Test
    public void splashSendsToLoginWhenTheServerIsDown() throws Exception {
        logIn();
        // The stored login is still in preferences; only the unreachable server turns the splash
        // to login with the request-failed toast.
        backend.stop();
        assertOpens(LoginActivity.class, awaitNext(start(SplashScreenActivity.class)));
        assertEquals(string(R.string.error_request_failed), toast());
    }

    @Test
    public void registrationOfANewUserAsksForItsOtp() {
        RegistrationActivity registration = start(RegistrationActivity.class);
        // fillRegistration only types; the click below submits.
        fillRegistration(registration, "Asha", MOBILE, EMAIL, PASSWORD, PASSWORD);
        click(registration, R.id.buttonRegister);

        Intent otp = awaitNext(registration);
        assertOpens(OtpActivity.class, otp);
        assertEquals(string(R.string.for_registration), otp.getStringExtra(string(R.string.reason_of_activity)));
        // The value is not fixed by the test, so only a lower bound is checked; a missing extra
        // reads as the default 0 and fails it.
        assertTrue(otp.getIntExtra(string(R.string.otp_value), 0) >= 1000);
        // The profile typed on the form travels to the OTP screen as a serializable extra.
        assertEquals(EMAIL, ((UserProfile) otp.getSerializableExtra(string(R.string.user_profile))).getEmailId());
    }

    @Test
    public void registrationChecksEachFieldAndSendsAnExistingUserToLogin() throws Exception {
        RegistrationActivity registration = start(RegistrationActivity.class);
        // Each refill types all five fields again with exactly one of them wrong, so each error
        // traces to one check. Here an empty name raises the required-field error on the name box.
        fillRegistration(registration, "", MOBILE, EMAIL, PASSWORD, PASSWORD);
        click(registration, R.id.buttonRegister);
        assertEquals(string(R.string.error_field_required), error(registration, R.id.editTextRegisterName));

        // Nine digits, one short of MOBILE, fails the mobile number check.
        fillRegistration(registration, "Asha", "987654321", EMAIL, PASSWORD, PASSWORD);
        click(registration, R.id.buttonRegister);
        assertEquals(string(R.string.error_invalid_mobile_no), error(registration, R.id.editTextRegisterMobileNo));

        // Nothing follows the at sign, so this is rejected as an email.
        fillRegistration(registration, "Asha", MOBILE, "asha@", PASSWORD, PASSWORD);
        click(registration, R.id.buttonRegister);
        assertEquals(string(R.string.error_invalid_email), error(registration, R.id.editTextRegisterEmail));

        // A mismatched confirmation puts the error on the password box, not on the confirmation
        // box.
        fillRegistration(registration, "Asha", MOBILE, EMAIL, PASSWORD, "other");
        click(registration, R.id.buttonRegister);
        assertEquals(string(R.string.error_passwords_do_not_match), error(registration, R.id.editTextRegisterPassword));
        // None of the four failed submits opened a screen.
        assertNull(shadowOf(registration).getNextStartedActivity());

        // With the same mobile number now on the backend, the identical valid form routes to login
        // with the existing-user toast instead of to OTP.
        register();
        fillRegistration(registration, "Asha", MOBILE, EMAIL, PASSWORD, PASSWORD);
        click(registration, R.id.buttonRegister);
        assertOpens(LoginActivity.class, awaitNext(registration));
        assertEquals(string(R.string.message_existing_user), toast());
    }

    @Test
    public void rightOtpRegistersAndLogsIn() {
        // No register call is made beforehand: submitting the right OTP itself adds the user on
        // the backend, then logs in.
        OtpActivity otp = start(otpIntent(profile("Asha", MOBILE, EMAIL, PASSWORD), R.string.for_registration),
                OtpActivity.class);
        // otpIntent fixes the expected code at 1234, so these four digits match it.
        typeOtp(otp, "1234");
        click(otp, R.id.buttonSubmitOtp);

        assertOpens(MainActivity.class, awaitNext(otp));
        assertEquals(MOBILE, prefs().getString(Config.MOBILE_NO, ""));
        // The stored header must equal authHeader's encoding of EMAIL and the password, since the
        // splash later sends the stored header.
        assertEquals(authHeader(PASSWORD), prefs().getString(Config.AUTH_HEADER, ""));
    }

    @Test
    public void wrongOtpShowsTheErrorAndTheTimerOffersResend() {
        OtpActivity otp = start(otpIntent(profile("Asha", MOBILE, EMAIL, PASSWORD), R.string.for_registration),
                OtpActivity.class);
        // One digit off the expected 1234.
        typeOtp(otp, "1235");
        click(otp, R.id.buttonSubmitOtp);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.textViewOtpError).getVisibility());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Advances the main looper's clock 121 seconds, so the OTP countdown has run out; after
        // that the screen swaps submit for resend.
        shadowOf(otp.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121));
        assertEquals(View.GONE, otp.findViewById(R.id.buttonSubmitOtp).getVisibility());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.buttonResendOtp).getVisibility());
    }

    @Test
    public void rightOtpForAForgottenPasswordSetsItAndLogsOut() throws Exception {
        // The user must exist for the password to be reset; logIn also fills preferences so the
        // test can see them cleared.
        logIn();
        OtpActivity otp = start(otpIntent(profile(null, MOBILE, null, "newpass1"), R.string.for_forget_password),
                OtpActivity.class);
        typeOtp(otp, "1234");
        click(otp, R.id.buttonSubmitOtp);

        assertOpens(LoginActivity.class, awaitNext(otp));
        // The default here is null, so these pass only if the keys were rewritten as empty
        // strings, not removed.
        assertEquals("", prefs().getString(Config.MOBILE_NO, null));
        assertEquals("", prefs().getString(Config.AUTH_HEADER, null));
        // A direct backend check that the new password from the profile is now accepted.
        assertNotNull(isValidUser("newpass1"));
    }

    @Test
    public void forgetPasswordAsksAnExistingUserForItsOtp() throws Exception {
        // Only a mobile number already on the backend gets an OTP for a reset.
        register();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        fillForgetPassword(forget);

        Intent otp = awaitNext(forget);
        assertOpens(OtpActivity.class, otp);
        assertEquals(string(R.string.for_forget_password), otp.getStringExtra(string(R.string.reason_of_activity)));
    }

    @Test
    public void forgetPasswordSendsANewUserToRegistration() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // Without register the mobile number is unknown, so the form sends the user to
        // registration.
        fillForgetPassword(forget);

        assertOpens(RegistrationActivity.class, awaitNext(forget));
        assertEquals(string(R.string.message_not_registered_user), toast());
    }

    @Test
    public void loginStoresTheUserAndOpensAllCourses() throws Exception {
        // register alone leaves preferences empty, so anything stored below comes from the login
        // itself.
        register();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextLoginMobileNo, MOBILE);
        type(login, R.id.editTextLoginPassword, PASSWORD);
        click(login, R.id.buttonSignIn);

        assertOpens(MainActivity.class, awaitNext(login));
        assertEquals(MOBILE, prefs().getString(Config.MOBILE_NO, ""));
        assertEquals(authHeader(PASSWORD), prefs().getString(Config.AUTH_HEADER, ""));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheError() throws Exception {
        register();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextLoginMobileNo, MOBILE);
        type(login, R.id.editTextLoginPassword, "wrong");
        click(login, R.id.buttonSignIn);

        // The error is set only after the backend replies, so the test waits for it before
        // comparing.
        await(() -> error(login, R.id.editTextLoginPassword) != null);
        assertEquals(string(R.string.error_invalid_login), error(login, R.id.editTextLoginPassword));
        // Nothing is stored after a refused login; the default "" also covers a key that was never
        // written.
        assertEquals("", prefs().getString(Config.MOBILE_NO, ""));
    }

    @Test
    public void changePasswordSetsTheNewOneAndLogsOut() throws Exception {
        logIn();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        fillChangePassword(change, PASSWORD);

        assertOpens(LoginActivity.class, awaitNext(change));
        // Read with a null default, so the header must have been overwritten with an empty string.
        assertEquals("", prefs().getString(Config.AUTH_HEADER, null));
        // The backend now rejects the old password and accepts the one typed as new.
        assertNull(isValidUser(PASSWORD));
        assertNotNull(isValidUser("newpass1"));
    }

    @Test
    public void changePasswordWithAWrongCurrentOneShowsTheError() throws Exception {
        logIn();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        fillChangePassword(change, "wrong");

        // Waits for the reply before checking; the stored header built from PASSWORD must survive
        // the failed change.
        await(() -> error(change, R.id.editTextCurrentPassword) != null);
        assertEquals(string(R.string.error_please_type_correct_password),
                error(change, R.id.editTextCurrentPassword));
        assertEquals(authHeader(PASSWORD), prefs().getString(Config.AUTH_HEADER, null));
    }

    @Test
    public void accountFormsComeBackWithAMessageWhenTheServerIsDown() throws Exception {
        // The user is registered and logged in while the server is up, since the change-password
        // form needs a stored login; then the server is stopped for all four forms.
        logIn();
        backend.stop();
        RegistrationActivity registration = start(RegistrationActivity.class);
        fillRegistration(registration, "Asha", MOBILE, EMAIL, PASSWORD, PASSWORD);
        click(registration, R.id.buttonRegister);
        // Each form must reappear with the request-failed toast and no next screen; awaitFormBack
        // clears the toast, so the next form's check sees only its own.
        awaitFormBack(registration, R.id.linearLayoutProgressBarRegister, R.id.linearLayoutRegister,
                R.string.error_request_failed);

        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        fillForgetPassword(forget);
        awaitFormBack(forget, R.id.linearLayoutProgressBarForgetPassword, R.id.linearLayoutForgetPassword,
                R.string.error_request_failed);

        OtpActivity otp = start(otpIntent(profile("Asha", MOBILE, EMAIL, PASSWORD), R.string.for_registration),
                OtpActivity.class);
        typeOtp(otp, "1234");
        click(otp, R.id.buttonSubmitOtp);
        awaitFormBack(otp, R.id.linearLayoutProgressBarOtp, R.id.linearLayoutOtp, R.string.error_request_failed);

        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        fillChangePassword(change, PASSWORD);
        awaitFormBack(change, R.id.linearLayoutProgressBarChangePassword, R.id.linearLayoutChangePassword,
                R.string.error_request_failed);
    }

    @Test
    public void accountFormsComeBackWithAMessageWhenTheServerRefuses() throws Exception {
        // Runs before any user exists, so the reset is refused and the screen reports the password
        // unchanged.
        OtpActivity forgotten = start(otpIntent(profile(null, MOBILE, null, "newpass1"), R.string.for_forget_password),
                OtpActivity.class);
        typeOtp(forgotten, "1234");
        click(forgotten, R.id.buttonSubmitOtp);
        awaitFormBack(forgotten, R.id.linearLayoutProgressBarOtp, R.id.linearLayoutOtp,
                R.string.message_password_not_changed);

        // Now the same mobile number is registered, so a registration OTP for it is refused; that
        // refusal surfaces as the generic request-failed toast.
        logIn();
        OtpActivity registered = start(otpIntent(profile("Asha", MOBILE, EMAIL, PASSWORD), R.string.for_registration),
                OtpActivity.class);
        typeOtp(registered, "1234");
        click(registered, R.id.buttonSubmitOtp);
        awaitFormBack(registered, R.id.linearLayoutProgressBarOtp, R.id.linearLayoutOtp,
                R.string.error_request_failed);

        // The typed current password is right, but the stored header carries a password the
        // backend does not hold, so the change is refused.
        prefs().edit().putString(Config.AUTH_HEADER, authHeader("stale")).commit();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        fillChangePassword(change, PASSWORD);
        awaitFormBack(change, R.id.linearLayoutProgressBarChangePassword, R.id.linearLayoutChangePassword,
                R.string.message_password_not_changed);
    }

    /**
     * Types the five registration fields without submitting, so callers can check errors or click
     * themselves.
     */
    private static void fillRegistration(RegistrationActivity activity, String name, String mobileNo, String email,
                                         String password, String confirmPassword) {
        type(activity, R.id.editTextRegisterName, name);
        type(activity, R.id.editTextRegisterMobileNo, mobileNo);
        type(activity, R.id.editTextRegisterEmail, email);
        type(activity, R.id.editTextRegisterPassword, password);
        type(activity, R.id.editTextRegisterConfirmPassword, confirmPassword);
    }

    /**
     * Types MOBILE and the same new password twice, then submits.
     */
    private static void fillForgetPassword(ForgetPasswordActivity activity) {
        type(activity, R.id.editTextForgetPassMobileNo, MOBILE);
        type(activity, R.id.editTextForgetNewPassword, "newpass1");
        type(activity, R.id.editTextForgetConfirmNewPassword, "newpass1");
        click(activity, R.id.buttonForgetPassword);
    }

    /**
     * Types the given current password and a matching new pair, then submits; the new password is
     * always newpass1.
     */
    private static void fillChangePassword(ChangePasswordActivity activity, String currentPassword) {
        type(activity, R.id.editTextCurrentPassword, currentPassword);
        type(activity, R.id.editTextNewPassword, "newpass1");
        type(activity, R.id.editTextConfirmNewPassword, "newpass1");
        click(activity, R.id.buttonChangePassword);
    }

    /**
     * Builds what the registration screen passes to OTP: the profile, the expected code 1234 and
     * the reason as the resource's text, not its id.
     */
    private static Intent otpIntent(UserProfile userProfile, int reason) {
        Intent intent = new Intent();
        intent.putExtra(string(R.string.user_profile), userProfile);
        intent.putExtra(string(R.string.otp_value), 1234);
        intent.putExtra(string(R.string.reason_of_activity), string(reason));
        return intent;
    }

    /**
     * Puts one character in each of the four boxes; digits needs at least four characters or
     * substring throws.
     */
    private static void typeOtp(OtpActivity otp, String digits) {
        type(otp, R.id.editTextOtp1, digits.substring(0, 1));
        type(otp, R.id.editTextOtp2, digits.substring(1, 2));
        type(otp, R.id.editTextOtp3, digits.substring(2, 3));
        type(otp, R.id.editTextOtp4, digits.substring(3, 4));
    }

    /**
     * A synchronous backend call on the test thread. Retrofit's body() is null when the call is
     * unsuccessful, so these tests read null as refused credentials.
     */
    private static UserProfile isValidUser(String password) throws Exception {
        return new RetrofitHelper().getNetworkApi().isValidUser(profile(null, MOBILE, null, password)).execute().body();
    }
}
