/*
 * Collects a name, email, mobile number and comment from a form, validates them, and posts them as
 * a FeedBack object through the Retrofit network API, closing the screen when the server replies
 * with the success text. A button click first copies whitespace-collapsed field text into the
 * m-prefixed fields. isValid then re-reads each field and overwrites those values as each check
 * passes, before getFeedBack packs them and addUserFeedBack sends them with the stored auth
 * header. The activity watches the name, email and comment fields to set isChangesMade, which
 * decides whether leaving shows an alert or just finishes. While a request runs, a progress layout
 * replaces the form.
 */
package org.torvodor;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.torvodor.helper.Message;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.helper.Validations;
import org.torvodor.model.FeedBack;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the TextWatcher of three fields, so the three callbacks at the end of the class
 * run for edits in any of them.
 */
public class FeedBackActivity extends AppCompatActivity implements TextWatcher
{
    // field private global members
    private LinearLayout linearLayoutProgressBarFeedBack,linearLayoutFeedBack;
    private EditText editTextFeedbackName,editTextFeedbackEmail,editTextFeedbackMobileNo,editTextComment;
    private TextView textViewCharacterCount;

    private Validations validations;
    private RetrofitHelper retrofit;
    private Message message;

    /**
     * Empty strings rather than null, so afterTextChanged can call compareTo on them before any
     * submit; they hold the last collapsed or validated text.
     */
    private String mName = "";
    private String mEmail = "";
    private String mMobileNo = "";
    private String mComment = "";

    /**
     * Set once a watched field's text differs from all four stored values; nothing here resets it,
     * so after the first such edit every exit goes through the alert.
     */
    private boolean isChangesMade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        //add back arrow in action bar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_feedback));
        }

        // get shared preference data
        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF,MODE_PRIVATE);
        // Falls back to an empty string when no number is stored, which leaves the mobile field
        // blank.
        String mobileNumber = sharedPreferences.getString(Config.MOBILE_NO,"");

        // creating objects
        validations = new Validations(getApplicationContext());
        retrofit = new RetrofitHelper();
        message = new Message(this);

        // linking views to variables
        textViewCharacterCount = findViewById(R.id.textViewCharacterCount);
        // Starts the counter at zero typed characters; the displayed text comes from Validations.
        textViewCharacterCount.setText(validations.setCharacterRemaining(getApplicationContext(),0));

        linearLayoutProgressBarFeedBack = findViewById(R.id.linearLayoutProgressBarFeedBack);
        linearLayoutFeedBack = findViewById(R.id.linearLayoutFeedBack);

        editTextFeedbackName = findViewById(R.id.editTextFeedbackName);
        editTextFeedbackEmail = findViewById(R.id.editTextFeedbackEmail);
        editTextFeedbackMobileNo = findViewById(R.id.editTextFeedbackMobileNo);
        editTextComment = findViewById(R.id.editTextComment);
        Button buttonFeedBack = findViewById(R.id.buttonFeedBack);

        // updating values
        editTextFeedbackMobileNo.setText(mobileNumber);

        buttonFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: these collapsed values are replaced by the raw field text inside
                // isValid for every field whose empty check passes.
                getTextFromEditTextBoxes();
                sendFeedBack();
            }
        });

        /*
         * methods to check changes in information
         */
        editTextFeedbackName.addTextChangedListener(this);
        editTextFeedbackEmail.addTextChangedListener(this);
        // The comment field gets this watcher and also the counter watcher below; both run on each
        // edit.
        editTextComment.addTextChangedListener(this);

        /*
         * methods to show character count on details edittext
         */
        editTextComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The counter is shown only while the comment field has focus.
                if(hasFocus)
                    textViewCharacterCount.setVisibility(View.VISIBLE);
                else
                    textViewCharacterCount.setVisibility(View.GONE);
            }
        });

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the length of the whole text, not of the single edit, so typing a 40th
                // character passes 40.
                int characterCount = editable.length();
                textViewCharacterCount.setText(validations.setCharacterRemaining(getApplicationContext(),characterCount));
            }
        });

    }

    private void sendFeedBack()
    {
        // On any failed check nothing is sent and the form stays visible.
        if(isValid())
        {
            FeedBack feedBack = getFeedBack();
            // get shared preference data
            SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF,MODE_PRIVATE);
            // An empty header is sent when none is stored; the request is still made.
            String authHeader = sharedPreferences.getString(Config.AUTH_HEADER,"");
            addUserFeedBack(authHeader,feedBack);
        }
    }

    private void addUserFeedBack(String authHeader,FeedBack feedBack)
    {
        // The form is hidden before the connectivity check, so every branch below must show it
        // again unless the screen closes.
        linearLayoutProgressBarFeedBack.setVisibility(View.VISIBLE);
        linearLayoutFeedBack.setVisibility(View.GONE);

        // The call is built whether or not the device is online, but it is only enqueued when
        // connected.
        Call<String> call = retrofit.getNetworkApi().addUserFeedBack(authHeader,feedBack);
        if (Config.isConnectedToInternet(getApplicationContext()))
        {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String responseMessage = response.body();
                    // Success needs the body to equal the success string exactly; a null body,
                    // which Retrofit gives for non-2xx replies, or any other text goes to the else
                    // branch.
                    if(responseMessage != null && responseMessage.equals(getString(R.string.response_success)))
                    {
                        linearLayoutProgressBarFeedBack.setVisibility(View.GONE);
                        Toast.makeText(FeedBackActivity.this.getApplicationContext(),getString(R.string.message_feedback_sent_success),Toast.LENGTH_SHORT).show();
                        // The form is not shown again here because the activity is closing.
                        finish();
                    }
                    else
                    {
                        linearLayoutProgressBarFeedBack.setVisibility(View.GONE);
                        linearLayoutFeedBack.setVisibility(View.VISIBLE);
                        Toast.makeText(FeedBackActivity.this.getApplicationContext(),getString(R.string.message_feedback_not_sent),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    linearLayoutProgressBarFeedBack.setVisibility(View.GONE);
                    linearLayoutFeedBack.setVisibility(View.VISIBLE);
                    // Only the log line is guarded by the API level; the toast is shown on every
                    // failure.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(FeedBackActivity.this.getApplicationContext(),getString(R.string.error_request_failed),Toast.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            // Offline path: no request is sent and the form comes back at once.
            linearLayoutProgressBarFeedBack.setVisibility(View.GONE);
            linearLayoutFeedBack.setVisibility(View.VISIBLE);
            Toast.makeText(FeedBackActivity.this.getApplicationContext(),getString(R.string.error_no_internet_connection),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads only the stored fields, so it must run after isValid has filled them.
     */
    private FeedBack getFeedBack()
    {
        FeedBack feedBack = new FeedBack();
        feedBack.setName(mName);
        feedBack.setEmail(mEmail);
        feedBack.setMobileNo(mMobileNo);
        feedBack.setComment(mComment);
        return feedBack;
    }

    /**
     * Checks in a fixed order and stops at the first failure: emptiness of name, email, mobile and
     * comment, then mobile format, then email format. Each stored field is set only after its own
     * empty check passes, so an early failure leaves later fields with their earlier values.
     */
    private boolean isValid()
    {
        // first check
        if(validations.isEmpty(editTextFeedbackName))
        {
            return false;
        }
        mName = editTextFeedbackName.getText().toString();

        // second check
        if(validations.isEmpty(editTextFeedbackEmail))
        {
            return false;
        }
        mEmail = editTextFeedbackEmail.getText().toString();

        // third check
        if(validations.isEmpty(editTextFeedbackMobileNo))
        {
            return false;
        }
        mMobileNo = editTextFeedbackMobileNo.getText().toString();

        // fourth check
        if(validations.isEmpty(editTextComment))
        {
            return false;
        }
        mComment = editTextComment.getText().toString();

        // fifth check
        if(!validations.isValidMobileNo(mMobileNo,editTextFeedbackMobileNo))
        {
            return false;
        }

        // sixth check
        if(!validations.isValidEmail(mEmail,editTextFeedbackEmail))
        {
            return false;
        }

        return true;
    }

    private void getTextFromEditTextBoxes()
    {
        // Each run of whitespace becomes one space and ends are not trimmed, e.g. "  Ann   Lee "
        // becomes " Ann Lee ".
        mName = editTextFeedbackName.getText().toString().replaceAll("\\s+"," ");
        mEmail = editTextFeedbackEmail.getText().toString().replaceAll("\\s+"," ");
        mMobileNo = editTextFeedbackMobileNo.getText().toString().replaceAll("\\s+"," ");
        mComment = editTextComment.getText().toString().replaceAll("\\s+"," ");
    }

    @Override
    public void onBackPressed()
    {
        // What the yes and no buttons do is handled inside Message; this branch does not finish
        // the activity itself.
        if(isChangesMade)
        {
            message.showAlert(getString(R.string.message_you_have_made_some_changes),getString(R.string.message_would_you_like_to_send_before_exiting),getString(R.string.yes),getString(R.string.no),"",getString(R.string.message_feedback_not_sent));
        }
        else
        {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar arrow follows the same rule as the back key.
        if(id == android.R.id.home)
        {
            // go back to previous activity on back arrow press in action bar
            if(isChangesMade)
            {
                message.showAlert(getString(R.string.message_you_have_made_some_changes),getString(R.string.message_would_you_like_to_send_before_exiting),getString(R.string.yes),getString(R.string.no),"",getString(R.string.message_feedback_not_sent));
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Marks a change only when the edited text differs from all four stored values. Before any
        // submit all four are empty, so any non-empty text counts while clearing a field does not;
        // after mName is set to "Ann", typing exactly "Ann" in any watched field does not count.
        if(mName.compareTo(editable.toString()) != 0 && mEmail.compareTo(editable.toString()) != 0 && mMobileNo.compareTo(editable.toString()) != 0  && mComment.compareTo(editable.toString()) != 0) {
            isChangesMade = true;
        }
    }
}
