/*
 * Signs a user in with a mobile number and password. On success it stores the mobile number and a
 * Basic auth header in shared preferences, which the list screens read for their requests. The
 * sign-in button first runs isValid, which also copies the typed values into mMobileNumber and
 * mPassword, and only then builds a UserProfile for isValidUser. isValidUser swaps the form for a
 * progress layout while the request runs. It restores the form on every outcome except success,
 * where it opens MainActivity and finishes. Links lead to registration, which replaces this
 * screen, and to password recovery, which is stacked on top of it.
 */
package org.torvodor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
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

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled by isValid just before a sign-in attempt; these fields hold the values typed at that
     * moment, not live field contents.
     */
    private String mMobileNumber;
    private String mPassword;
    private Validations validations;

    private LinearLayout linearLayoutProgressBarLogin;
    private LinearLayout linearLayoutLogin;
    private EditText editTextLoginMobileNo;
    private EditText editTextLoginPassword;

    private RetrofitHelper retrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // White status bar with dark status bar icons
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        }

        validations = new Validations(getApplicationContext());
        retrofit = new RetrofitHelper();

        linearLayoutProgressBarLogin = findViewById(R.id.linearLayoutProgressBarLogin);
        linearLayoutLogin = findViewById(R.id.linearLayoutLogin);
        editTextLoginMobileNo = findViewById(R.id.editTextLoginMobileNo);
        editTextLoginPassword = findViewById(R.id.editTextLoginPassword);

        Button buttonSignIn = findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A UserProfile is built only after every isValid check passes, so no request goes
                // out for empty or malformed input.
                if (isValid()) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.setMobileNo(mMobileNumber);
                    userProfile.setPassword(mPassword);
                    isValidUser(userProfile);
                }
            }
        });

        TextView textViewSignUp = findViewById(R.id.textViewSignUp);
        textViewSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
                // finish() removes the login screen, so backing out of registration does not
                // return here.
                finish();
            }
        });

        TextView textViewLoginForgetPassword = findViewById(R.id.textViewLoginForgetPassword);
        textViewLoginForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // No finish() here, so back from password recovery returns to this screen.
                startActivity(intent);
            }
        });
    }

    /**
     * Returns nothing; the outcome is shown through the UI. A non-null body counts as a valid
     * login. A null body, which is also what Retrofit yields for an unsuccessful HTTP status, is
     * shown as invalid credentials on the password field.
     */
    private void isValidUser(final UserProfile userProfile) {
        linearLayoutProgressBarLogin.setVisibility(View.VISIBLE);
        // The form is hidden while the request runs, so the button cannot be tapped again until an
        // outcome restores it.
        linearLayoutLogin.setVisibility(View.GONE);
        Call<UserProfile> call = retrofit.getNetworkApi().isValidUser(userProfile);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<UserProfile>() {
                @Override
                public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                    UserProfile profile = response.body();
                    if (profile != null) {
                        // The auth header is built as OtpActivity builds it: the returned email id
                        // with the password as typed.
                        String auth = profile.getEmailId() + ":" + userProfile.getPassword();
                        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(Config.MOBILE_NO, userProfile.getMobileNo());
                        // Basic scheme: the email and password joined by a colon, then
                        // Base64-encoded with NO_WRAP so the header stays on one line; for example
                        // "a:b" becomes "Basic YTpi". apply() writes to disk asynchronously, but
                        // the in-memory preferences already hold the values when MainActivity
                        // reads them.
                        editor.putString(Config.AUTH_HEADER, "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
                        editor.apply();
                        // The progress layout is left visible on this path because the activity
                        // finishes right after.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        linearLayoutProgressBarLogin.setVisibility(View.GONE);
                        linearLayoutLogin.setVisibility(View.VISIBLE);
                        editTextLoginPassword.setError(getString(R.string.error_invalid_login));
                        editTextLoginPassword.requestFocus();
                    }
                }

                @Override
                public void onFailure(Call<UserProfile> call, Throwable t) {
                    linearLayoutProgressBarLogin.setVisibility(View.GONE);
                    linearLayoutLogin.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarLogin.setVisibility(View.GONE);
            linearLayoutLogin.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The checks run in order and stop at the first failure: mobile number not empty, password not
     * empty, then the mobile number format. Each Validations call receives the EditText it tests.
     * The mobile number is trimmed, but the password is kept exactly as typed, spaces included,
     * because it becomes part of the stored auth header.
     */
    private boolean isValid() {
        if (validations.isEmpty(editTextLoginMobileNo))
            return false;
        mMobileNumber = editTextLoginMobileNo.getText().toString().trim();

        if (validations.isEmpty(editTextLoginPassword))
            return false;
        mPassword = editTextLoginPassword.getText().toString();

        return validations.isValidMobileNo(mMobileNumber, editTextLoginMobileNo);
    }
}
