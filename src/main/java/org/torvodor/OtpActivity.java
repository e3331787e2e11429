/*
 * Verifies a four-digit one-time code passed in through the intent extras, then finishes either a
 * registration or a password reset, depending on the reason string in those extras. The expected
 * code is kept in otpValue. When Submit is pressed, the typed code is put together from four input
 * fields into mOtp and compared in isValid. A two-minute CountDownTimer decides which button is
 * visible: Submit while it runs, Resend after it ends. A successful resend restarts the timer with
 * the new code from the server. On success the activity stores or blanks login data in shared
 * preferences and clears the task.
 */
package org.torvodor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.torvodor.helper.RetrofitHelper;
import org.torvodor.helper.Validations;
import org.torvodor.model.UserProfile;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to authenticate the user either for registration or forget password
 */
public class OtpActivity extends AppCompatActivity {

    /**
     * Profile taken from the intent extras. Its mobile number is used for resend requests, and the
     * whole object is sent on registration or password reset.
     */
    private UserProfile userProfile;
    /**
     * otp1 to otp4 hold the text of the four fields at submit time. authHeader is built from the
     * profile's email and password in onCreate and is saved only after registration succeeds.
     */
    private String reasonOfActivity, mMobileNo, otp1, otp2, otp3, otp4, authHeader;
    /**
     * otpValue is the expected code: it comes from the intent extra (default 0) and is replaced by
     * each successful resend. mOtp is the typed code parsed on submit, or 0 when parsing fails.
     */
    private int otpValue, mOtp;
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    private CountDownTimer waitTimer;

    private SharedPreferences sharedPreferences;
    /**
     * Assigned by the registration callback just before it writes.
     */
    private SharedPreferences.Editor editor;
    private RetrofitHelper retrofit;
    private Validations validations;

    private LinearLayout linearLayoutProgressBarOtp, linearLayoutOtp;

    private EditText editTextOtp1, editTextOtp2,
            editTextOtp3, editTextOtp4;

    private TextView textViewOtpError, textViewOtpWaitingTimer;

    private Button buttonSubmitOtp, buttonResendOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_otp));
        }

        sharedPreferences = getApplicationContext()
                .getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Empty string when the extra is missing, which makes the Submit handler ignore
            // clicks.
            reasonOfActivity = bundle.getString(getString(R.string.reason_of_activity), "");
            otpValue = bundle.getInt(getString(R.string.otp_value), 0);
        }

        validations = new Validations(getApplicationContext());

        retrofit = new RetrofitHelper();

        linearLayoutProgressBarOtp = findViewById(R.id.linearLayoutProgressBarOtp);
        linearLayoutOtp = findViewById(R.id.linearLayoutOtp);

        editTextOtp1 = findViewById(R.id.editTextOtp1);
        editTextOtp2 = findViewById(R.id.editTextOtp2);
        editTextOtp3 = findViewById(R.id.editTextOtp3);
        editTextOtp4 = findViewById(R.id.editTextOtp4);

        addTextChangeListeners();

        textViewOtpError = findViewById(R.id.textViewOtpError);
        textViewOtpWaitingTimer = findViewById(R.id.textViewOtpWaitingTimer);

        buttonSubmitOtp = findViewById(R.id.buttonSubmitOtp);
        buttonResendOtp = findViewById(R.id.buttonResendOtp);

        if (bundle != null) {
            userProfile = (UserProfile) bundle.get(getString(R.string.user_profile));
            if (userProfile != null) {
                mMobileNo = userProfile.getMobileNo();
                // Built once here; only a successful registration stores it.
                authHeader = getAuthHeader(userProfile.getEmailId(), userProfile.getPassword());
            }
        }

        // Started right away, so Submit is shown and Resend hidden for the first two minutes.
        startWaitTimer();

        buttonSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason means no action was requested, so the click does nothing.
                if (!reasonOfActivity.equals("")) {
                    getTextFromEditTextBoxes();
                    try {
                        // Fields holding 1, 2, 3, 4 give the string 1234 and so the number 1234. A
                        // leading zero is dropped, so 0, 4, 5, 6 gives 456, which still equals an
                        // expected code of 456. A blank field just shortens the string: blank, 2,
                        // 3, 4 gives 234. An all-blank or non-numeric string fails to parse, and
                        // mOtp falls back to 0.
                        mOtp = Integer.parseInt(otp1 + otp2 + otp3 + otp4);
                    } catch (NumberFormatException e) {
                        mOtp = 0;
                    }
                    // The two reason checks are independent ifs; a reason matching neither string
                    // does nothing.
                    if (reasonOfActivity.equals(getString(R.string.for_registration))) {
                        registerMe();
                    }
                    if (reasonOfActivity.equals(getString(R.string.for_forget_password))) {
                        forgetMyPassword();
                    }
                }
            }
        });

        buttonResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a fresh code for the same mobile number.
                getOtp(userProfile);
            }
        });


    }

    /**
     * Runs for 120000 ms with a tick every 1000 ms.
     */
    private void startWaitTimer() {
        waitTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                buttonSubmitOtp.setVisibility(View.VISIBLE);
                buttonResendOtp.setVisibility(View.GONE);
                textViewOtpWaitingTimer.setVisibility(View.VISIBLE);
                // Shows whole seconds left, so 119500 ms remaining shows as 119.
                textViewOtpWaitingTimer.setText(getString(R.string.message_wait_for_otp)
                        + " : " + millisUntilFinished / 1000 + " " + getString(R.string.seconds));
            }

            // When time runs out only Resend is offered, and the typed digits and any error are
            // cleared, so a new code must be requested before submitting again.
            public void onFinish() {
                buttonSubmitOtp.setVisibility(View.GONE);
                buttonResendOtp.setVisibility(View.VISIBLE);
                textViewOtpWaitingTimer.setText("");
                textViewOtpWaitingTimer.setVisibility(View.GONE);
                editTextOtp1.setText("");
                editTextOtp2.setText("");
                editTextOtp3.setText("");
                editTextOtp4.setText("");
                textViewOtpError.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Retrofit network call to get otp
     * {@link OtpActivity#getOtp(UserProfile)}
     */
    private void getOtp(UserProfile user) {

        // The form is hidden behind the progress view until the request ends.
        linearLayoutProgressBarOtp.setVisibility(View.VISIBLE);
        linearLayoutOtp.setVisibility(View.GONE);

        // The call is built before the connectivity check but only enqueued when a connection is
        // reported.
        Call<Integer> call = retrofit.getNetworkApi().getOtp(user.getMobileNo());

        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {

                    if (response.body() != null) {
                        // Replaces the expected code, so a code from before the resend no longer
                        // matches.
                        otpValue = response.body();
                        linearLayoutProgressBarOtp.setVisibility(View.GONE);
                        linearLayoutOtp.setVisibility(View.VISIBLE);
                        // A positive code restarts the two-minute wait; zero or a negative value
                        // is treated as no code sent.
                        if (otpValue > 0) {
                            startWaitTimer();
                        } else {
                            showRetryDialog();
                        }
                    } else {
                        // With no body the progress view stays up; the dialog's Cancel button is
                        // what brings the form back.
                        showRetryDialog();
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    linearLayoutProgressBarOtp.setVisibility(View.GONE);
                    linearLayoutOtp.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarOtp.setVisibility(View.GONE);
            linearLayoutOtp.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Alert dialog to ask for retry if otp is not received.
     * {@link OtpActivity#showRetryDialog()}
     */
    private void showRetryDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                this, R.style.AlertTheme).create();
        alertDialog.setTitle(getString(R.string.git_learning));
        alertDialog.setMessage(getString(R.string.error_in_getting_otp));
        // Not cancelable, so the user must choose Retry or Cancel.
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                        // Retry repeats the request, which can show this dialog again.
                        getOtp(userProfile);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                        linearLayoutProgressBarOtp.setVisibility(View.GONE);
                        linearLayoutOtp.setVisibility(View.VISIBLE);
                    }
                });
        alertDialog.show();
        // Colors are set after show() because the dialog's buttons do not exist before it is
        // shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Moves focus between the four code fields. A watcher sees count 1 when one character is
     * inserted and 0 when text is deleted, and every change hides the error message.
     */
    private void addTextChangeListeners() {
        editTextOtp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textViewOtpError.setVisibility(View.GONE);
                // Typing in the first field jumps to the second; deleting here moves focus
                // nowhere.
                if (count == 1) {
                    editTextOtp2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextOtp2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textViewOtpError.setVisibility(View.GONE);
                // Middle fields move forward after exactly one inserted character and back on any
                // other count, such as a deletion.
                if (count == 1) {
                    editTextOtp3.requestFocus();
                } else {
                    editTextOtp1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textViewOtpError.setVisibility(View.GONE);
                if (count == 1) {
                    editTextOtp4.requestFocus();
                } else {
                    editTextOtp2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textViewOtpError.setVisibility(View.GONE);
                // The last field never moves forward; clearing it returns focus to the third.
                if (count == 0) {
                    editTextOtp3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends the reset request only when isValid passes.
     */
    private void forgetMyPassword() {
        if (isValid()) {
            forgetPassword(userProfile);
        }
    }

    /**
     * Network call to change password
     * {@link OtpActivity#forgetPassword(UserProfile)}
     */
    private void forgetPassword(UserProfile user) {
        linearLayoutProgressBarOtp.setVisibility(View.VISIBLE);
        linearLayoutOtp.setVisibility(View.GONE);
        Call<String> call = retrofit.getNetworkApi().forgetPassword(user);

        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String result = response.body();
                    // Success needs the body to equal the success string exactly; anything else,
                    // including a null body, counts as not changed.
                    if (result != null && result.equals(getString(R.string.response_success))) {
                        linearLayoutProgressBarOtp.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The saved mobile number and auth header are overwritten with empty
                        // strings.
                        editor.putString(Config.MOBILE_NO, "");
                        editor.putString(Config.AUTH_HEADER, "");
                        editor.apply();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.message_password_changed),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(OtpActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Closes this activity and those below it in the task, so Back from the
                        // login screen cannot return here.
                        finishAffinity();
                    } else {
                        linearLayoutProgressBarOtp.setVisibility(View.GONE);
                        linearLayoutOtp.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.message_password_not_changed),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    linearLayoutProgressBarOtp.setVisibility(View.GONE);
                    linearLayoutOtp.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarOtp.setVisibility(View.GONE);
            linearLayoutOtp.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registration goes ahead only when isValid passes.
     */
    private void registerMe() {
        if (isValid()) {
            addUserProfile(authHeader, userProfile);
        }
    }

    /**
     * Network call to add new user profile
     * {@link OtpActivity#addUserProfile(String, UserProfile)}
     */
    private void addUserProfile(final String user, UserProfile userProfile) {
        // The first parameter is the auth header saved on success; only the profile is sent in the
        // request.
        linearLayoutProgressBarOtp.setVisibility(View.VISIBLE);
        linearLayoutOtp.setVisibility(View.GONE);
        Call<String> call = retrofit.getNetworkApi().addUserProfile(userProfile);

        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String result = response.body();
                    if (result != null && result.equals(getString(R.string.response_success))) {
                        linearLayoutProgressBarOtp.setVisibility(View.GONE);
                        editor = sharedPreferences.edit();
                        // Saving the number and header here lets later screens read AUTH_HEADER
                        // from the same preferences file, as PracticeTestActivity does.
                        editor.putString(Config.MOBILE_NO, mMobileNo);
                        editor.putString(Config.AUTH_HEADER, user);
                        editor.apply();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.message_registration_success),
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OtpActivity.this, MainActivity.class));
                        // MainActivity becomes the only activity left in the task.
                        finishAffinity();
                    } else {
                        linearLayoutProgressBarOtp.setVisibility(View.GONE);
                        linearLayoutOtp.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    linearLayoutProgressBarOtp.setVisibility(View.GONE);
                    linearLayoutOtp.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarOtp.setVisibility(View.GONE);
            linearLayoutOtp.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Create auth header for authentication
     * {@link OtpActivity#getAuthHeader(String, String)}
     */
    private String getAuthHeader(String emailId, String password) {
        // Joins email and password with a colon and Base64-encodes the bytes. NO_WRAP keeps the
        // result on one line so it can be used as an HTTP header value.
        String auth = emailId + ":"
                + password;
        byte[] bytes = auth.getBytes();
        return "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Relies on mOtp having been parsed first, as the Submit handler does. Returns false as soon
     * as the Validations helper reports a field empty, storing each field's text along the way.
     * With all four filled, it compares the typed code with the expected one and shows or hides
     * the error text.
     */
    private boolean isValid() {
        if (validations.isEmpty(editTextOtp1)) {
            return false;
        }
        otp1 = editTextOtp1.getText().toString();

        if (validations.isEmpty(editTextOtp2)) {
            return false;
        }
        otp2 = editTextOtp2.getText().toString();


        if (validations.isEmpty(editTextOtp3)) {
            return false;
        }
        otp3 = editTextOtp3.getText().toString();


        if (validations.isEmpty(editTextOtp4)) {
            return false;
        }
        otp4 = editTextOtp4.getText().toString();


        if (validations.isEqual(mOtp, otpValue)) {
            textViewOtpError.setVisibility(View.GONE);
            return true;
        }
        textViewOtpError.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Get all otp digits from Edit text boxes
     * {@link OtpActivity#getTextFromEditTextBoxes()}
     */
    private void getTextFromEditTextBoxes() {
        // Reads the raw text, which may be empty, so the Submit handler can join it before isValid
        // runs.
        otp1 = editTextOtp1.getText().toString();
        otp2 = editTextOtp2.getText().toString();
        otp3 = editTextOtp3.getText().toString();
        otp4 = editTextOtp4.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow simply finishes, the same as Back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not touch views after the activity is gone.
        waitTimer.cancel();
        super.onDestroy();
    }
}
