/*
 * Shows the full course list in a single-column RecyclerView, loaded once in onCreate with the
 * mobile number and auth header stored at login. prepareCourses posts a UserProfile holding only
 * the mobile number. It then clears and refills the demoCourses list that CourseAdapter was built
 * on, switching between the list and an empty-text view. The options menu opens the user's own
 * courses, password change and feedback screens on top of this one, and back simply finishes it.
 * There is no pull-to-refresh, so the list reloads only when the activity is created again.
 */
package org.torvodor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

import org.torvodor.adapter.CourseAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.DemoCourse;
import org.torvodor.model.UserProfile;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists all courses with their demo videos; a tap on a course opens CourseInfoActivity.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerViewCourse;
    private TextView textViewEmptyCourse;
    private LinearLayout linearLayoutProgressBarMain;
    private CourseAdapter courseAdapter;
    private List<DemoCourse> demoCourses;
    private RetrofitHelper retrofitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_title_courses));
        }

        linearLayoutProgressBarMain = findViewById(R.id.linearLayoutProgressBarMain);
        recyclerViewCourse = findViewById(R.id.recyclerViewCourse);
        textViewEmptyCourse = findViewById(R.id.textViewEmptyCourse);

        retrofitHelper = new RetrofitHelper();
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());

        demoCourses = new ArrayList<>();
        // The adapter keeps a reference to demoCourses, so results are shown by changing this list
        // in place rather than assigning a new one.
        courseAdapter = new CourseAdapter(getApplicationContext(), demoCourses);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewCourse.setLayoutManager(mLayoutManager);
        // One column; the first decoration instance serves only its dpToPx(0) conversion for the
        // one that is actually added.
        recyclerViewCourse.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewCourse.setAdapter(courseAdapter);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // Both default to an empty string when no login has been stored, and the request is still
        // sent with those values.
        String mobileNo = sharedPreferences.getString(Config.MOBILE_NO, "");
        String authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");

        UserProfile userProfile = new UserProfile();
        userProfile.setMobileNo(mobileNo);
        prepareCourses(authHeader, userProfile);
    }

    /**
     * The progress layout is shown first and hidden on every outcome. The request is enqueued only
     * when Config.isConnectedToInternet reports a connection; otherwise a toast appears and the
     * Call is dropped without being executed.
     */
    private void prepareCourses(String authHeader, UserProfile userProfile) {
        linearLayoutProgressBarMain.setVisibility(View.VISIBLE);

        Call<List<DemoCourse>> call = retrofitHelper.getNetworkApi().getAllCoursesWithDemo(authHeader, userProfile);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<List<DemoCourse>>() {
                @Override
                public void onResponse(@NonNull Call<List<DemoCourse>> call, @NonNull Response<List<DemoCourse>> response) {
                    List<DemoCourse> demoCourseList = response.body();
                    // Cleared before the null check, so a response with no body (Retrofit gives
                    // null for a non-2xx status) ends with an empty list but keeps the earlier
                    // list/empty-view visibility.
                    demoCourses.clear();
                    if (demoCourseList != null) {
                        if (demoCourseList.isEmpty()) {
                            recyclerViewCourse.setVisibility(View.GONE);
                            textViewEmptyCourse.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewCourse.setVisibility(View.VISIBLE);
                            textViewEmptyCourse.setVisibility(View.GONE);
                        }
                        demoCourses.addAll(demoCourseList);
                    }
                    // Runs after both branches so the adapter always reflects the cleared or
                    // refilled list.
                    courseAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarMain.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(@NonNull Call<List<DemoCourse>> call, @NonNull Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarMain.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarMain.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the items of menu_main appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuMyCourses) {
            // These screens are started without finish(), so back from them returns here;
            // MyCourseActivity, however, starts MainActivity itself on back.
            startActivity(new Intent(MainActivity.this, MyCourseActivity.class));
            return true;
        } else if (id == R.id.menuChangePassword) {
            startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
            return true;
        } else if (id == R.id.menuFeedback) {
            startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super.
        finish();
    }
}
