/*
 * Shows the chapters of one course in a two-column grid, loaded from a network API. onCreate reads
 * the course from the launching intent, styles the toolbar and status bar, and wires the syllabus
 * and faculty links to pass the course id on. It then builds the adapter over a shared chapter
 * list, reads the stored auth header and starts the first load. prepareChapters runs both for that
 * first load and for swipe-to-refresh. It shows a progress layout, sends the request only when
 * online, and on every outcome hides the progress layout and stops the refresh animation.
 */
package org.torvodor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.torvodor.adapter.ChapterAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Chapter;
import org.torvodor.model.Course;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    // Views
    private TextView textViewCourseNameForChapter;
    private TextView textViewNoOfChaptersForCourse;
    private TextView textViewEmptyChapter;
    private RecyclerView recyclerViewChapter;
    private ChapterAdapter chapterAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout linearLayoutProgressBarChapter;

    /**
     * Stays 0 when the intent carries no course, and 0 is then sent with the request and passed to
     * the syllabus and faculty screens.
     */
    int courseId;
    private List<Chapter> chapters;

    private RetrofitHelper retrofitHelper;
    private String authHeader;
    /**
     * Stays null when no course extra is present, so the label would then read " null".
     */
    private String courseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        Toolbar toolbarChapter = findViewById(R.id.toolbarChapter);
        setSupportActionBar(toolbarChapter);

        Window window = getWindow();
        // On API 21 and above the toolbar and status bar are white. Dark status icons are
        // requested only from API 23, so they stay visible against the white bar. Older devices
        // get a primary-coloured toolbar with white title text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarChapter.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbarChapter.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        } else {
            toolbarChapter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbarChapter.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        }

        Intent intent = getIntent();
        Course course = (Course) intent.getSerializableExtra(getString(R.string.course));
        if (course != null) {
            courseId = course.getCourseId();
            courseName = course.getCourseName();
        }

        // Setting action bar with back button and title
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_chapters));
        }

        textViewCourseNameForChapter = findViewById(R.id.textViewCourseNameForChapter);
        textViewNoOfChaptersForCourse = findViewById(R.id.textViewNoOfChaptersForCourse);
        TextView textViewMyCourseSyllabus = findViewById(R.id.textViewMyCourseSyllabus);
        TextView textViewMyCourseFacultyProfile = findViewById(R.id.textViewMyCourseFacultyProfile);
        // Each click reads the courseId field at that moment, so it uses whatever onCreate stored.
        textViewMyCourseSyllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, SyllabusActivity.class);
                intent.putExtra(getString(R.string.course_id), courseId);
                startActivity(intent);
            }
        });
        textViewMyCourseFacultyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, FacultyProfileActivity.class);
                intent.putExtra(getString(R.string.course_id), courseId);
                startActivity(intent);
            }
        });

        // Initialize view
        linearLayoutProgressBarChapter = findViewById(R.id.linearLayoutProgressBarChapter);
        recyclerViewChapter = findViewById(R.id.recyclerViewChapter);
        textViewEmptyChapter = findViewById(R.id.textViewEmptyChapter);

        retrofitHelper = new RetrofitHelper();
        int spanCount = 2;
        int spacing = 0;
        boolean includeEdge = true;
        // This instance is used only for its dpToPx helper; the decoration actually attached to
        // the grid is built separately with the span, spacing and edge values.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());

        // The adapter keeps this same list instance, so it must be cleared and refilled in place,
        // never reassigned, or the grid would stop reflecting loads.
        chapters = new ArrayList<>();
        chapterAdapter = new ChapterAdapter(getApplicationContext(), chapters);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerViewChapter.setLayoutManager(mLayoutManager);
        // spacing is given in dp and converted to pixels
        recyclerViewChapter.addItemDecoration(new GridSpacingItemDecoration(spanCount, gridSpacingItemDecoration.dpToPx(spacing), includeEdge));
        recyclerViewChapter.setAdapter(chapterAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refreshChapters);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        /*
         * Colors of the refresh animation
         */
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // Falls back to an empty string when nothing is stored, and the request is still sent with
        // that header.
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");

        // The first load runs without a swipe gesture, so the later setRefreshing(false) call just
        // leaves the spinner off.
        prepareChapters(authHeader, courseId);
    }

    private void prepareChapters(String authHeader, int courseId) {

        linearLayoutProgressBarChapter.setVisibility(View.VISIBLE);

        Call<List<Chapter>> call = retrofitHelper.getNetworkApi().getCourseWiseChapters(authHeader, courseId);

        // The call object is built before the connectivity check; when offline it is never
        // enqueued.
        if (Config.isConnectedToInternet(getApplicationContext())) {

            call.enqueue(new Callback<List<Chapter>>() {
                @Override
                public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {

                    // Retrofit returns a null body for unsuccessful HTTP responses. The list is
                    // still cleared and the adapter notified below, so the grid empties while the
                    // labels and empty message keep their previous state.
                    List<Chapter> chapterList = response.body();
                    chapters.clear();
                    if (chapterList != null) {
                        // Labels get a leading space; a response with 5 chapters shows " 5".
                        textViewCourseNameForChapter.setText(" " + courseName);
                        textViewNoOfChaptersForCourse.setText(" " + chapterList.size());
                        // The grid and the empty-state text are mutually exclusive, so exactly one
                        // of them is visible after a non-null response.
                        if (chapterList.isEmpty()) {
                            recyclerViewChapter.setVisibility(View.GONE);
                            textViewEmptyChapter.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewChapter.setVisibility(View.VISIBLE);
                            textViewEmptyChapter.setVisibility(View.GONE);
                        }
                        // Clearing first and then adding makes a refresh replace the old chapters
                        // instead of appending duplicates.
                        chapters.addAll(chapterList);
                    }
                    // Placed outside the null check so a cleared list is also pushed to the grid.
                    chapterAdapter.notifyDataSetChanged();

                    linearLayoutProgressBarChapter.setVisibility(View.GONE);
                    onItemLoadComplete();
                }

                @Override
                public void onFailure(@NonNull Call<List<Chapter>> call, @NonNull Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than failing.
                        Log.e("Error:", String.valueOf(t.getMessage()));
                    }
                    // The chapter list is not touched on failure, so any chapters from an earlier
                    // load stay on screen.
                    linearLayoutProgressBarChapter.setVisibility(View.GONE);
                    onItemLoadComplete();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Offline, no request is made and the current list stays as it is; the progress layout
            // and spinner are reset here because no callback will run.
            linearLayoutProgressBarChapter.setVisibility(View.GONE);
            onItemLoadComplete();
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly; the toolbar home button reaches the same path through
        // onOptionsItemSelected.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow arrives as android.R.id.home and is handled like the back button;
        // other items fall through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on the success, failure and offline paths alike, so the spinner never stays on after
     * a load ends.
     */
    private void onItemLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Reuses the auth header read once in onCreate; a header stored in preferences later is
        // not picked up until the screen is recreated.
        prepareChapters(authHeader, courseId);
    }
}
