/*
 * Lets a user reset a password: it validates a mobile number and a matching new password pair,
 * asks the server whether that number belongs to a registered user, and if so requests a one-time
 * code and opens OtpActivity with the profile and code. The click handler copies
 * whitespace-collapsed text into the m-prefixed fields, isValid overwrites them with raw text as
 * each check passes, and getUserProfile packs number and new password into the userProfile field
 * shared with the retry dialog. Only the mobile number is sent in the existence check; the
 * password travels on inside the intent. A progress layout replaces the form during each request,
 * and onResume shows the form again.
 */
package org.torvodor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ForgetPasswordActivity extends AppCompatActivity
{
    // fields private global members
    private LinearLayout linearLayoutProgressBarForgetPassword,linearLayoutForgetPassword;
    private EditText editTextForgetPassMobileNo,editTextForgetNewPassword,editTextForgetConfirmNewPassword;
    /**
     * Filled by getTextFromEditTextBoxes and then overwritten by isValid; mConfirmPassword is used
     * only for the equality check.
     */
    private String mMobileNo,mNewPassword,mConfirmPassword;

    private RetrofitHelper retrofit;
    private Validations validations;

    /**
     * Kept as a field so the retry dialog can call getOtp again with the same profile after the
     * request callback has returned.
     */
    private UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // add back arrow in action bar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_forget_password));
        }

        // creating objects
        validations = new Validations(this.getApplicationContext());
        retrofit = new RetrofitHelper();

        // linking edittexts with variables
        linearLayoutProgressBarForgetPassword = findViewById(R.id.linearLayoutProgressBarForgetPassword);
        linearLayoutForgetPassword =  findViewById(R.id.linearLayoutForgetPassword);
        editTextForgetPassMobileNo = findViewById(R.id.editTextForgetPassMobileNo);
        editTextForgetNewPassword = findViewById(R.id.editTextForgetNewPassword);
        editTextForgetConfirmNewPassword = findViewById(R.id.editTextForgetConfirmNewPassword);
        Button buttonForgetPassword = findViewById(R.id.buttonForgetPassword);

        buttonForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTextFromEditTextBoxes();
                // Network work starts only when every check in isValid passes.
                generateOtp();
            }
        });

    }

    private void generateOtp()
    {
        if(isValid())
        {
            userProfile = getUserProfile();
            // The parameter shadows the field but holds the same object here.
            isExistingUser(userProfile);
        }
    }

    private void isExistingUser(UserProfile userProfile)
    {
        linearLayoutProgressBarForgetPassword.setVisibility(View.VISIBLE);
        linearLayoutForgetPassword.setVisibility(View.GONE);

        // A fresh profile holding only the mobile number is sent, so the new password is not part
        // of this request.
        Call<String> call = retrofit.getNetworkApi().isExistingUser(getUserProfileWithoutPassword(userProfile));
        if (Config.isConnectedToInternet(ForgetPasswordActivity.this.getApplicationContext())) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The form comes back for every reply, including a null body or a text
                    // matching neither string, which show nothing else.
                    linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
                    linearLayoutForgetPassword.setVisibility(View.VISIBLE);
                    if (response.body() != null) {
                        String responseMessage = response.body();
                        // An unregistered number shows a toast, opens RegistrationActivity and
                        // closes this screen.
                        if (responseMessage.equals(getString(R.string.response_new_user))) {
                            Toast.makeText(ForgetPasswordActivity.this.getApplicationContext(), R.string.message_not_registered_user, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(ForgetPasswordActivity.this, RegistrationActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        // A known number moves on to getOtp, which hides the form again for the
                        // second request; the body can match at most one of the two strings.
                        if (responseMessage.equals(getString(R.string.response_existing_user))) {
                            getOtp(userProfile);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
                    linearLayoutForgetPassword.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(ForgetPasswordActivity.this.getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(ForgetPasswordActivity.this.getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
            linearLayoutForgetPassword.setVisibility(View.VISIBLE);
            Toast.makeText(this.getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    private void getOtp(UserProfile userProfile)
    {
        linearLayoutProgressBarForgetPassword.setVisibility(View.VISIBLE);
        linearLayoutForgetPassword.setVisibility(View.GONE);

        // The code is requested with the mobile number alone.
        Call<Integer> call = retrofit.getNetworkApi().getOtp(userProfile.getMobileNo());
        if(Config.isConnectedToInternet(getApplicationContext()))
        {
            call.enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response)
                {
                    if(response.body() != null)
                    {
                        // Unboxing is only reached after the null check above.
                        int otpValue = response.body();
                        linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);

                        // A positive value is treated as a valid code; zero or a negative value
                        // offers a retry. The form stays hidden on success, and onResume restores
                        // it when the user comes back.
                        if(otpValue > 0)
                        {
                            Intent intent = new Intent(ForgetPasswordActivity.this, OtpActivity.class);
                            intent.putExtra(getString(R.string.user_profile),userProfile);
                            intent.putExtra(getString(R.string.otp_value),otpValue);
                            // Tells OtpActivity which flow opened it, alongside the profile and
                            // the code.
                            intent.putExtra(getString(R.string.reason_of_activity),getString(R.string.for_forget_password));
                            startActivity(intent);
                        }
                        else
                        {
                            showRetryDialog();
                        }
                    }
                    else
                    {
                        // In this branch the progress layout is left visible behind the dialog;
                        // choosing Cancel restores the form.
                        showRetryDialog();
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t)
                {
                    linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
                    linearLayoutForgetPassword.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(ForgetPasswordActivity.this.getApplicationContext(),getString(R.string.error_request_failed),Toast.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
            linearLayoutForgetPassword.setVisibility(View.VISIBLE);

            Toast.makeText(ForgetPasswordActivity.this.getApplicationContext(),getString(R.string.error_no_internet_connection),Toast.LENGTH_LONG).show();
        }
    }

    private void showRetryDialog()
    {
        // Not cancelable, so only the two buttons can close it.
        final AlertDialog alertDialog = new AlertDialog.Builder(ForgetPasswordActivity.this).create();
        alertDialog.setTitle(getString(R.string.git_learning));
        alertDialog.setMessage(getString(R.string.error_in_getting_otp));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.retry), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                alertDialog.cancel();
                // Retries the whole getOtp, including the connectivity check, with the stored
                // userProfile.
                getOtp(userProfile);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                alertDialog.cancel();
                linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
                linearLayoutForgetPassword.setVisibility(View.VISIBLE);
            }
        });

        // The dialog buttons exist only after show, so their colours are set afterwards; calling
        // getButton earlier would return null.
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ForgetPasswordActivity.this.getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ForgetPasswordActivity.this.getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Copies just the mobile number into a new profile, leaving the original with its password
     * untouched.
     */
    private UserProfile getUserProfileWithoutPassword(UserProfile userProfile)
    {
        UserProfile newUserProfile = new UserProfile();
        newUserProfile.setMobileNo(userProfile.getMobileNo());
        return newUserProfile;
    }

    private UserProfile getUserProfile()
    {
        UserProfile userProfile = new UserProfile();
        userProfile.setMobileNo(mMobileNo);
        userProfile.setPassword(mNewPassword);
        return userProfile;
    }

    /**
     * Checks in a fixed order and stops at the first failure: emptiness of the mobile number and
     * both password fields, then the mobile format, then that both passwords match. Each stored
     * field is set only after its own empty check passes.
     */
    private boolean isValid()
    {
        // first check
        if(validations.isEmpty(editTextForgetPassMobileNo))
        {
            return false;
        }
        mMobileNo = editTextForgetPassMobileNo.getText().toString();

        // second check
        if(validations.isEmpty(editTextForgetNewPassword))
        {
            return false;
        }
        mNewPassword = editTextForgetNewPassword.getText().toString();

        // third check
        if(validations.isEmpty(editTextForgetConfirmNewPassword))
        {
            return false;
        }
        mConfirmPassword = editTextForgetConfirmNewPassword.getText().toString();

        // fourth check
        if(!validations.isValidMobileNo(mMobileNo,editTextForgetPassMobileNo))
        {
            return false;
        }

        // fifth check
        if(!validations.isEqual(editTextForgetNewPassword,mNewPassword,mConfirmPassword))
        {
            return false;
        }

        return true;
    }

    private void getTextFromEditTextBoxes()
    {
        // Each run of whitespace becomes one space, e.g. a password "ab  cd" becomes "ab cd";
        // isValid replaces these with the raw text before they are used.
        mMobileNo = editTextForgetPassMobileNo.getText().toString().replaceAll("\\s+"," ");
        mNewPassword = editTextForgetNewPassword.getText().toString().replaceAll("\\s+"," ");
        mConfirmPassword = editTextForgetConfirmNewPassword.getText().toString().replaceAll("\\s+"," ");
    }

    @Override
    public void onBackPressed()
    {
        // Back always closes the screen without asking, since nothing here tracks unsaved edits.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            // go back to previous activity on back arrow press in action bar
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        // Shows the form on every resume, including the first start and a return from OtpActivity,
        // where the success path left it hidden.
        linearLayoutProgressBarForgetPassword.setVisibility(View.GONE);
        linearLayoutForgetPassword.setVisibility(View.VISIBLE);
        super.onResume();
    }
}
