/*
 * Collects a new user's name, mobile number, email and password, checks them, then runs two
 * chained network calls before handing off to OTP entry. The register button reads and tidies the
 * five fields into the m-prefixed members, then generateOtp validates them and builds a
 * UserProfile. That profile is kept in a field so the retry dialog can reuse it. isExistingUser
 * asks the server about the profile without its password; a new-user reply triggers getOtp, and an
 * existing-user reply sends the user to login. A positive OTP opens OtpActivity, while a missing
 * or non-positive one opens a retry dialog.
 */
package org.torvodor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.torvodor.helper.RetrofitHelper;
import org.torvodor.helper.Validations;
import org.torvodor.model.UserProfile;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Form values are written first by getTextFromEditTextBoxes and then again by isValid, and
     * getUserProfile reads them afterwards. mConfirmPassword is only compared and is never copied
     * into the profile.
     */
    private String mName;
    private String mMobileNumber;
    private String mEmailId;
    private String mPassword;
    private String mConfirmPassword;
    private Validations validations;

    /**
     * These two layouts are shown as alternatives. Each request shows the progress layout and
     * hides the form, and the response handlers, the dialog's cancel button and onResume switch
     * them back.
     */
    private LinearLayout linearLayoutProgressBarRegister;
    private LinearLayout linearLayoutRegister;
    private EditText editTextRegisterName;
    private EditText editTextRegisterMobileNo;
    private EditText editTextRegisterEmail;
    private EditText editTextRegisterPassword;
    private EditText editTextRegisterConfirmPassword;

    private RetrofitHelper retrofit;
    /**
     * Holds the profile of the last validated submission, password included, so showRetryDialog
     * can call getOtp again without re-reading the form.
     */
    private UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // White status bar with dark status bar icons
        Window window = getWindow();
        // The status bar colour can only be set from API 21, and the light-status-bar flag needs
        // API 23, so that flag sits in a nested check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        }

        validations = new Validations(getApplicationContext());
        retrofit = new RetrofitHelper();

        linearLayoutProgressBarRegister = findViewById(R.id.linearLayoutProgressBarRegister);
        linearLayoutRegister = findViewById(R.id.linearLayoutRegister);
        editTextRegisterName = findViewById(R.id.editTextRegisterName);
        editTextRegisterMobileNo = findViewById(R.id.editTextRegisterMobileNo);
        editTextRegisterEmail = findViewById(R.id.editTextRegisterEmail);
        editTextRegisterPassword = findViewById(R.id.editTextRegisterPassword);
        editTextRegisterConfirmPassword = findViewById(R.id.editTextRegisterConfirmPassword);

        Button buttonRegister = findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the fields must be read before generateOtp validates them
                // and copies them into a profile.
                getTextFromEditTextBoxes();
                generateOtp();
            }
        });

        TextView textViewSignIn = findViewById(R.id.textViewSignIn);
        textViewSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes registration from the back stack, so pressing back on the
                // login screen does not come back here.
                finish();
            }
        });

        TextView textViewForgetPassword = findViewById(R.id.textViewForgetPassword);
        textViewForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this, ForgetPasswordActivity.class);
                // This screen is not finished, unlike the sign-in path, so pressing back from
                // forgot-password returns to the form.
                startActivity(intent);
            }
        });

    }

    /**
     * Name, mobile number and email have every run of whitespace collapsed to one space and are
     * then trimmed, so "  a   b " becomes "a b". The two password fields have all whitespace
     * removed, so "p a ss" becomes "pass".
     */
    private void getTextFromEditTextBoxes() {
        mName = editTextRegisterName.getText().toString().replaceAll("\\s+", " ").trim();
        mMobileNumber = editTextRegisterMobileNo.getText().toString().replaceAll("\\s+", " ").trim();
        mEmailId = editTextRegisterEmail.getText().toString().replaceAll("\\s+", " ").trim();
        mPassword = editTextRegisterPassword.getText().toString().replaceAll("\\s+", "").trim();
        mConfirmPassword = editTextRegisterConfirmPassword.getText().toString().replaceAll("\\s+", "").trim();
    }

    private void generateOtp() {
        // Only a fully valid form leads to a network call; when it is invalid, nothing further
        // happens here.
        if (isValid()) {
            userProfile = getUserProfile();
            isExistingUser(userProfile);
        }
    }

    /**
     * Sends only name, mobile and email. The reply string is compared with two string resources,
     * and any other reply or a null body just brings the form back.
     */
    private void isExistingUser(final UserProfile userProfile) {
        linearLayoutProgressBarRegister.setVisibility(View.VISIBLE);
        linearLayoutRegister.setVisibility(View.GONE);
        // The Call is built before the connectivity check, but it is only enqueued when a
        // connection exists.
        Call<String> call = retrofit.getNetworkApi().isExistingUser(getUserProfileWithoutPassword(userProfile));
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The layouts are restored before the reply is read, so every outcome, a null
                    // body included, leaves the form usable.
                    linearLayoutProgressBarRegister.setVisibility(View.GONE);
                    linearLayoutRegister.setVisibility(View.VISIBLE);
                    if (response.body() != null) {
                        String status = response.body();
                        if (status.equals(getString(R.string.response_new_user))) {
                            // This chains straight into the OTP request, which shows the progress
                            // layout again.
                            getOtp(userProfile);
                        }

                        if (status.equals(getString(R.string.response_existing_user))) {
                            Toast.makeText(getApplicationContext(), R.string.message_existing_user, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    linearLayoutProgressBarRegister.setVisibility(View.GONE);
                    linearLayoutRegister.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarRegister.setVisibility(View.GONE);
            linearLayoutRegister.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests a one-time code for the profile's mobile number. A positive integer is treated as
     * the code and passed on; anything else offers a retry.
     */
    private void getOtp(final UserProfile userProfile) {
        linearLayoutProgressBarRegister.setVisibility(View.VISIBLE);
        linearLayoutRegister.setVisibility(View.GONE);
        Call<Integer> call = retrofit.getNetworkApi().getOtp(userProfile.getMobileNo());
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    // With a null body the progress layout stays visible and the form stays hidden
                    // behind the retry dialog until Cancel or onResume restores them.
                    if (response.body() != null) {
                        int otpValue = response.body();
                        // Only the progress layout is hidden here. The form stays GONE while
                        // OtpActivity opens, and onResume shows it again on return. For a
                        // non-positive code, both layouts stay hidden behind the dialog.
                        linearLayoutProgressBarRegister.setVisibility(View.GONE);
                        // For example, a reply of 4821 opens OtpActivity, while 0 or -1 shows the
                        // retry dialog.
                        if (otpValue > 0) {
                            Intent intent = new Intent(RegistrationActivity.this, OtpActivity.class);
                            // The extras carry the full profile with its password, the received
                            // code, and the for_registration string as the reason.
                            intent.putExtra(getString(R.string.user_profile), userProfile);
                            intent.putExtra(getString(R.string.otp_value), otpValue);
                            intent.putExtra(getString(R.string.reason_of_activity), getString(R.string.for_registration));
                            // This screen is not finished, so pressing back from OtpActivity
                            // returns to the form.
                            startActivity(intent);
                        } else
                            showRetryDialog();
                    } else
                        showRetryDialog();
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    linearLayoutProgressBarRegister.setVisibility(View.GONE);
                    linearLayoutRegister.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarRegister.setVisibility(View.GONE);
            linearLayoutRegister.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    private void showRetryDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(RegistrationActivity.this, R.style.AlertTheme).create();
        dialog.setTitle(getString(R.string.git_learning));
        dialog.setMessage(getString(R.string.error_in_getting_otp));
        // Because the dialog is not cancelable, back or an outside touch cannot dismiss it; only
        // Retry or Cancel closes it.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.cancel();
                // Retry reuses the stored userProfile field rather than reading the form again.
                getOtp(userProfile);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.cancel();
                // Cancel brings back the form that getOtp hid.
                linearLayoutProgressBarRegister.setVisibility(View.GONE);
                linearLayoutRegister.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
        // The button colours are set after show() because AlertDialog creates its buttons only at
        // that point, and getButton returns null before then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Builds a fresh copy without the password, so the existence check never sends it. The
     * caller's profile keeps its password for getOtp and OtpActivity.
     */
    private UserProfile getUserProfileWithoutPassword(UserProfile userProfile) {
        UserProfile newUserProfile = new UserProfile();
        newUserProfile.setName(userProfile.getName());
        newUserProfile.setMobileNo(userProfile.getMobileNo());
        newUserProfile.setEmailId(userProfile.getEmailId());
        return newUserProfile;
    }

    /**
     * Built from the m-prefixed fields as they stand after isValid; the confirmation password is
     * not copied.
     */
    private UserProfile getUserProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setName(mName);
        userProfile.setMobileNo(mMobileNumber);
        userProfile.setEmailId(mEmailId);
        userProfile.setPassword(mPassword);
        return userProfile;
    }

    /**
     * Checks run in a fixed order: each field must be non-empty, from name through confirmation,
     * then the mobile format, the email format, and finally whether the password equals the
     * confirmation. The first failure returns false and skips the rest. Each passing emptiness
     * check also reassigns its field from the widget's text.
     */
    private boolean isValid() {
        if (!validations.isEmpty(editTextRegisterName)) {
            mName = editTextRegisterName.getText().toString();
            if (!validations.isEmpty(editTextRegisterMobileNo)) {
                mMobileNumber = editTextRegisterMobileNo.getText().toString();
                if (!validations.isEmpty(editTextRegisterEmail)) {
                    mEmailId = editTextRegisterEmail.getText().toString();
                    if (!validations.isEmpty(editTextRegisterPassword)) {
                        mPassword = editTextRegisterPassword.getText().toString();
                        if (!validations.isEmpty(editTextRegisterConfirmPassword)) {
                            mConfirmPassword = editTextRegisterConfirmPassword.getText().toString();
                            if (validations.isValidMobileNo(mMobileNumber, editTextRegisterMobileNo)) {
                                if (validations.isValidEmail(mEmailId, editTextRegisterEmail)) {
                                    return validations.isEqual(editTextRegisterPassword, mPassword, mConfirmPassword);
                                } else return false;
                            } else return false;
                        } else return false;
                    } else return false;
                } else return false;
            } else return false;
        } else return false;
    }

    @Override
    protected void onResume() {
        // Resets the layouts whenever the screen comes back, for example from OtpActivity, where
        // the success path left the form hidden.
        linearLayoutProgressBarRegister.setVisibility(View.GONE);
        linearLayoutRegister.setVisibility(View.VISIBLE);
        super.onResume();
    }
}
