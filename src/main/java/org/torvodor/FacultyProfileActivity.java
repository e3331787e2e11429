/*
 * Fetches and shows the faculty profile for the course id in the launching intent. onCreate styles
 * the toolbar, reads the course id and the stored auth header, then calls prepareFacultyProfile,
 * which shows a progress layout, requests the FacultyProfile through Retrofit asynchronously, and
 * fills the photo and text views from the response. Back and the up arrow only finish the
 * activity.
 */
package org.torvodor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import org.torvodor.helper.CircleTransform;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.FacultyProfile;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacultyProfileActivity extends AppCompatActivity {

    /**
     * Must be created before prepareFacultyProfile runs, since that method reads it straight away.
     */
    private RetrofitHelper retrofitHelper;
    private LinearLayout linearLayoutProgressBarFacultyProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_profile);

        Toolbar toolbar = findViewById(R.id.toolbarFacultyProfile);
        setSupportActionBar(toolbar);

        Window window = getWindow();
        // Same styling as the course screen: white toolbar and status bar from Lollipop, dark
        // status icons from Marshmallow, colorPrimary toolbar on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        }

        // A missing extra gives 0, and that 0 is still sent to the server as the course id.
        int courseId = getIntent().getIntExtra(getString(R.string.course_id), 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("Faculty Profile");
        }

        linearLayoutProgressBarFacultyProfile = findViewById(R.id.linearLayoutProgressBarFacultyProfile);

        retrofitHelper = new RetrofitHelper();
        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        // An empty string when no header is saved; the request is sent with it regardless.
        String authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        prepareFacultyProfile(authHeader, courseId);
    }

    /**
     * Shows progress, builds the call, and enqueues it only when Config reports a connection;
     * otherwise it hides progress and shows a no-internet toast.
     */
    private void prepareFacultyProfile(String authHeader, int courseId) {
        linearLayoutProgressBarFacultyProfile.setVisibility(View.VISIBLE);
        Call<FacultyProfile> call = retrofitHelper.getNetworkApi().getFacultyProfile(authHeader, courseId);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<FacultyProfile>() {
                @Override
                public void onResponse(@NonNull Call<FacultyProfile> call, @NonNull Response<FacultyProfile> response) {
                    FacultyProfile result = response.body();
                    // A null body, as Retrofit gives for an unsuccessful HTTP status, leaves the
                    // views as the layout set them with no message; progress is hidden in either
                    // case.
                    if (result != null) {
                        // The photo URL is the FACULTY_PROFILE_URL prefix followed by the file
                        // name from the response, and CircleTransform crops the loaded image
                        // before it is shown.
                        String profilePhoto = Config.FACULTY_PROFILE_URL + result.getProfilePhoto();
                        String facultyName = result.getFacultyName();
                        String designation = result.getDesignation();
                        String qualification = result.getQualification();
                        String skillSet = result.getSkillset();
                        String experience = result.getExperience();

                        ImageView imageView = findViewById(R.id.imageViewFacultyPhoto);
                        Picasso.get()
                                .load(profilePhoto)
                                .transform(new CircleTransform())
                                .into(imageView);

                        TextView textViewFacultyName = findViewById(R.id.textViewFacultyName);
                        TextView textViewDesignation = findViewById(R.id.textViewDesignation);
                        TextView textViewQualification = findViewById(R.id.textViewQualification);
                        TextView textViewSkillSet = findViewById(R.id.textViewSkillSet);
                        TextView textViewExperience = findViewById(R.id.textViewExperience);

                        textViewFacultyName.setText(facultyName);
                        textViewDesignation.setText(designation);
                        textViewQualification.setText(qualification);
                        textViewSkillSet.setText(skillSet);
                        textViewExperience.setText(experience);
                    }
                    linearLayoutProgressBarFacultyProfile.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(@NonNull Call<FacultyProfile> call, @NonNull Throwable t) {
                    // Logs only from KitKat; String.valueOf turns a null message into "null".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e("Error:", String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarFacultyProfile.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarFacultyProfile.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to whichever activity opened this one, such as CourseInfoActivity through its
        // faculty link.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
