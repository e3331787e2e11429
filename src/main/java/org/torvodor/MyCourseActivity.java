/*
 * Shows the courses tied to the stored mobile number in a single-column list, loaded once when the
 * activity is created. onCreate reads the mobile number and auth header saved at login and wraps
 * the number in a UserCourse. It passes both to prepareMyCourses, which clears and refills the
 * courses list that MyCourseAdapter holds and toggles the empty-text view. Back, by key or by the
 * toolbar's up arrow, starts MainActivity and then finishes this screen.
 */
package org.torvodor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.torvodor.adapter.MyCourseAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Course;
import org.torvodor.model.UserCourse;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the courses the user has added; a tap on a course opens ChapterActivity.
 */
public class MyCourseActivity extends AppCompatActivity {

    private RecyclerView recyclerViewMyCourse;
    private TextView textViewEmptyMyCourse;
    private LinearLayout linearLayoutProgressBarMyCourse;
    private MyCourseAdapter myCourseAdapter;
    private List<Course> courses;
    private RetrofitHelper retrofitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_my_courses));
        }

        linearLayoutProgressBarMyCourse = findViewById(R.id.linearLayoutProgressBarMyCourse);
        recyclerViewMyCourse = findViewById(R.id.recyclerViewMyCourse);
        textViewEmptyMyCourse = findViewById(R.id.textViewEmptyMyCourse);

        retrofitHelper = new RetrofitHelper();
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());

        courses = new ArrayList<>();
        // The adapter shares the courses list, so every load has to update that same list object.
        myCourseAdapter = new MyCourseAdapter(getApplicationContext(), courses);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewMyCourse.setLayoutManager(mLayoutManager);
        recyclerViewMyCourse.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewMyCourse.setAdapter(myCourseAdapter);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        String mobileNo = sharedPreferences.getString(Config.MOBILE_NO, "");
        // Empty strings when nothing was stored; the request goes out regardless.
        String authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");

        UserCourse userCourse = new UserCourse();
        userCourse.setMobileNo(mobileNo);
        prepareMyCourses(authHeader, userCourse);
    }

    /**
     * The request runs only when Config.isConnectedToInternet reports a connection. Offline, the
     * progress layout is hidden at once and a toast is shown. Retrofit delivers the callbacks on
     * the main thread, so they can update views directly.
     */
    private void prepareMyCourses(String authHeader, UserCourse userCourse) {
        linearLayoutProgressBarMyCourse.setVisibility(View.VISIBLE);

        Call<List<Course>> call = retrofitHelper.getNetworkApi().getMyCourses(authHeader, userCourse);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<List<Course>>() {
                @Override
                public void onResponse(@NonNull Call<List<Course>> call, @NonNull Response<List<Course>> response) {
                    List<Course> courseList = response.body();
                    // Clearing first means a missing body, as Retrofit returns for an unsuccessful
                    // status, empties the list without changing the visibility of the list and the
                    // empty text.
                    courses.clear();
                    if (courseList != null) {
                        if (courseList.isEmpty()) {
                            recyclerViewMyCourse.setVisibility(View.GONE);
                            textViewEmptyMyCourse.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewMyCourse.setVisibility(View.VISIBLE);
                            textViewEmptyMyCourse.setVisibility(View.GONE);
                        }
                        courses.addAll(courseList);
                    }
                    // Called in both branches so the adapter sees the cleared or refilled list.
                    myCourseAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarMyCourse.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(@NonNull Call<List<Course>> call, @NonNull Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarMyCourse.setVisibility(View.GONE);
                    // A failed request leaves whatever the list already showed and only reports
                    // the error.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarMyCourse.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started explicitly before finishing, so back always leads to the course
        // screen rather than to whatever lies below in the task.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
