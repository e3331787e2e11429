/*
 * Lets a signed-in user change their password. The button gathers the three text boxes, checks
 * that each is filled and that the new password and its confirmation match, then sends a
 * UserProfile through Retrofit with the stored mobile number and auth header. While the request
 * runs, the form is hidden and a progress layout shown, and every outcome hides the progress
 * layout again. A success reply clears the stored mobile number and auth header, opens
 * LoginActivity and closes the task's activities. An invalid-user reply clears the boxes and flags
 * the current-password box, and any other reply shows a failure toast and restores the form.
 */
package org.torvodor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * mMobileNo and authHeader are read from shared preferences once in onCreate; the three
     * password fields are set from the boxes on each click.
     */
    private String mCurrentPassword, mNewPassword, mConfirmNewPassword, mMobileNo, authHeader;
    private SharedPreferences sharedPreferences;
    private RetrofitHelper retrofit;
    private Validations validations;
    private EditText editTextCurrentPassword, editTextNewPassword, editTextConfirmNewPassword;
    private LinearLayout linearLayoutProgressBarChangePassword, linearLayoutChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        //Setting up the toolbar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_change_password));
        }

        validations = new Validations(getApplicationContext());
        retrofit = new RetrofitHelper();
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        mMobileNo = sharedPreferences.getString(Config.MOBILE_NO, "");
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");

        //Initializing Views
        linearLayoutProgressBarChangePassword = findViewById(R.id.linearLayoutProgressBarChangePassword);
        linearLayoutChangePassword = findViewById(R.id.linearLayoutChangePassword);
        editTextCurrentPassword = findViewById(R.id.editTextCurrentPassword);
        editTextNewPassword = findViewById(R.id.editTextNewPassword);
        editTextConfirmNewPassword = findViewById(R.id.editTextConfirmNewPassword);
        Button buttonChangePassword = findViewById(R.id.buttonChangePassword);

        //When the Change Password Button will be clicked
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are read first, then changeMyPassword validates and sends the request
                // only if validation passes.
                getTextFromEditTextBoxes();
                changeMyPassword();
            }
        });
    }

    private void changeMyPassword() {
        if(isValid()) {
            UserProfile userProfile = getUserProfile();
            changePassword(authHeader, userProfile);
        }
    }

    /**
     * The profile carries the mobile number, the current password in the name field and the new
     * password in the password field; the confirmation value is not sent.
     */
    private UserProfile getUserProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setMobileNo(mMobileNo);
        userProfile.setName(mCurrentPassword);
        userProfile.setPassword(mNewPassword);
        return userProfile;
    }

    private void changePassword(String authHeader, UserProfile userProfile) {
        linearLayoutProgressBarChangePassword.setVisibility(View.VISIBLE);
        linearLayoutChangePassword.setVisibility(View.GONE);

        // The call is built before the connectivity check; offline it is never enqueued and the
        // form comes back at once.
        final Call<String> changePasswordResponse = retrofit.getNetworkApi().changePassword(authHeader, userProfile);

        if(Config.isConnectedToInternet(getApplicationContext())) {
            changePasswordResponse.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message = response.body();
                    if(message != null) {
                        linearLayoutProgressBarChangePassword.setVisibility(View.GONE);
                        // Replies are matched exactly against string resources, so the server text
                        // must equal R.string.response_success or response_invalid_user; any other
                        // text, including a difference in case, falls to the generic failure
                        // toast.
                        if(message.equals(getString(R.string.response_success))) {
                            // Blanks the stored mobile number and auth header before leaving, so
                            // later reads find empty values; apply writes them asynchronously.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(Config.MOBILE_NO, "");
                            editor.putString(Config.AUTH_HEADER, "");
                            editor.apply();
                            Toast.makeText(getApplicationContext(), getString(R.string.message_password_changed), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // finishAffinity closes this activity and the ones below it in the
                            // task, so back from LoginActivity does not return to these screens.
                            finishAffinity();
                        } else if(message.equals(getString(R.string.response_invalid_user))) {
                            // After a wrong current password, the form returns with all three
                            // boxes empty and focus on the current-password box showing the error.
                            linearLayoutChangePassword.setVisibility(View.VISIBLE);
                            editTextCurrentPassword.setText("");
                            editTextNewPassword.setText("");
                            editTextConfirmNewPassword.setText("");
                            editTextCurrentPassword.setError(getString(R.string.error_please_type_correct_password));
                            editTextCurrentPassword.requestFocus();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.message_password_not_changed), Toast.LENGTH_LONG).show();
                            linearLayoutChangePassword.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A null body, such as from an error HTTP status, restores the form and
                        // reports failure the same way as an unrecognised reply.
                        linearLayoutProgressBarChangePassword.setVisibility(View.GONE);
                        linearLayoutChangePassword.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.message_password_not_changed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    linearLayoutProgressBarChangePassword.setVisibility(View.GONE);
                    linearLayoutChangePassword.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e("Error:", String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarChangePassword.setVisibility(View.GONE);
            linearLayoutChangePassword.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops at the first empty box, so later boxes are neither checked nor read. The final result
     * comes from comparing the new password with its confirmation, with the new-password box
     * passed along.
     */
    private boolean isValid() {
        if(validations.isEmpty(editTextCurrentPassword))
            return false;
        mCurrentPassword = editTextCurrentPassword.getText().toString();

        if(validations.isEmpty(editTextNewPassword))
            return false;
        mNewPassword = editTextNewPassword.getText().toString();

        if(validations.isEmpty(editTextConfirmNewPassword))
            return false;
        mConfirmNewPassword = editTextConfirmNewPassword.getText().toString();

        return validations.isEqual(editTextNewPassword, mNewPassword, mConfirmNewPassword);
    }

    //Getting text from the EditText Boxes
    private void getTextFromEditTextBoxes() {
        // Each run of whitespace, tabs and newlines included, collapses to one space; for example
        // "ab  c" becomes "ab c".
        mCurrentPassword = editTextCurrentPassword.getText().toString().replaceAll("\\s+", " ");
        mNewPassword = editTextNewPassword.getText().toString().replaceAll("\\s+", " ");
        mConfirmNewPassword = editTextConfirmNewPassword.getText().toString().replaceAll("\\s+", " ");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow finishes directly and returns true, so the superclass does not also
            // handle it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
