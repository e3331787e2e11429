/*
 * Shows the practice tests of one chapter in a single-column list, loading them from the server
 * with the auth header saved in shared preferences. onCreate reads the chapter from the intent,
 * styles the toolbar, and sets up the list and pull-to-refresh, then makes the first request. Each
 * pull repeats the same request through onRefresh. Results are copied into the list the adapter
 * was built with, and every outcome of a request ends by stopping the refresh spinner.
 */
package org.torvodor;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.torvodor.adapter.PracticeTestAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Chapter;
import org.torvodor.model.PracticeTest;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to list the practice tests of selected chapter
 */
public class PracticeTestActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays 0, and chapterName stays null, when no chapter extra is present; both are used for
     * every request.
     */
    private int chapterId;
    private String chapterName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read once in onCreate and reused by every refresh.
     */
    private String authHeader;
    private RetrofitHelper retrofitHelper;
    private TextView textViewChapterNameForPracticeTest, textViewNoOfPracticeTestsForChapter,
            textViewEmptyPracticeTest;
    private LinearLayout linearLayoutProgressBarPracticeTest;
    private PracticeTestAdapter practiceTestAdapter;

    /**
     * The same list object the adapter was constructed with; it is cleared and refilled, never
     * reassigned.
     */
    private List<PracticeTest> practiceTests;
    private RecyclerView recyclerViewPracticeTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_test);

        Toolbar toolbar = findViewById(R.id.toolbarPracticeTest);
        setSupportActionBar(toolbar);

        Window window = getWindow();
        // From Lollipop on, the toolbar and status bar are white with a dark title.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Requests dark status bar icons so they stay visible on the white bar; this flag
                // exists only from Marshmallow.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        } else {
            // Older versions cannot color the status bar, so the toolbar uses the primary color
            // with a white title instead.
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The chapter arrives as a Serializable extra under the chapter string key.
            Chapter chapter = (Chapter) bundle
                    .getSerializable(getString(R.string.chapter));

            if (chapter != null) {
                chapterId = chapter.getChapterId();
                chapterName = chapter.getChapterName();
            }

        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.activity_title_practice_tests);
        }

        textViewChapterNameForPracticeTest = findViewById(R.id.textViewChapterNameForPracticeTest);
        textViewNoOfPracticeTestsForChapter = findViewById(R.id.textViewNoOfPracticeTestsForChapter);
        linearLayoutProgressBarPracticeTest = findViewById(R.id.linearLayoutProgressBarPracticeTest);
        recyclerViewPracticeTest = findViewById(R.id.recyclerViewPracticeTest);
        textViewEmptyPracticeTest = findViewById(R.id.textViewEmptyPracticeTest);

        retrofitHelper = new RetrofitHelper();

        // This instance is used only for its dpToPx helper; the decoration actually added to the
        // list is a second one.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(
                getApplicationContext());
        practiceTests = new ArrayList<>();
        practiceTestAdapter = new PracticeTestAdapter(PracticeTestActivity.this,
                practiceTests);

        // One span, so tests appear one per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerViewPracticeTest.setLayoutManager(layoutManager);
        recyclerViewPracticeTest.addItemDecoration(new GridSpacingItemDecoration(1,
                gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewPracticeTest.setAdapter(practiceTestAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refreshPracticeTests);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // Empty string when nothing is saved, and the request is still sent with it.
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        preparePracticeTests(authHeader, chapterId);
    }

    private void preparePracticeTests(final String authHeader, int chapterId) {
        // The call is built first but only enqueued when a connection is reported.
        linearLayoutProgressBarPracticeTest.setVisibility(View.VISIBLE);
        Call<List<PracticeTest>> call = retrofitHelper.getNetworkApi()
                .getChapterWisePracticeTests(authHeader, chapterId);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<List<PracticeTest>>() {
                @Override
                public void onResponse(Call<List<PracticeTest>> call,
                                       Response<List<PracticeTest>> response) {
                    List<PracticeTest> practiceTestList = response.body();
                    // Cleared before the null check, so a null body leaves the list empty while
                    // the chapter and count labels keep their previous text.
                    practiceTests.clear();
                    if (practiceTestList != null) {
                        textViewChapterNameForPracticeTest.setText(" " + chapterName);
                        // The count is shown after a leading space, so three tests display as a
                        // space followed by 3.
                        textViewNoOfPracticeTestsForChapter.setText(" " + practiceTestList.size());
                        // An empty result swaps the list for the empty-state text.
                        if (practiceTestList.isEmpty()) {
                            recyclerViewPracticeTest.setVisibility(View.GONE);
                            textViewEmptyPracticeTest.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewPracticeTest.setVisibility(View.VISIBLE);
                            textViewEmptyPracticeTest.setVisibility(View.GONE);
                        }
                        practiceTests.addAll(practiceTestList);
                    }
                    // Called on every response so the adapter redraws after the in-place change.
                    practiceTestAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarPracticeTest.setVisibility(View.GONE);
                    onItemLoadComplete();
                }

                @Override
                public void onFailure(Call<List<PracticeTest>> call, Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarPracticeTest.setVisibility(View.GONE);
                    onItemLoadComplete();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarPracticeTest.setVisibility(View.GONE);
            onItemLoadComplete();
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called at the end of every path in preparePracticeTests (success, failure or offline), so a
     * pull-to-refresh never leaves the spinner running.
     */
    private void onItemLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Repeats the request with the header and chapter read in onCreate.
        preparePracticeTests(authHeader, chapterId);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back: the activity just finishes.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
