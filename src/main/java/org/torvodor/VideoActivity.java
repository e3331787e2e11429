/*
 * Lists the videos of one chapter in a single-column RecyclerView with pull-to-refresh. The
 * chapter comes from the intent's Chapter extra. Its id and name, plus the auth header read from
 * shared preferences, are kept in fields so that onCreate's first load and every later onRefresh
 * send the same request through prepareVideos. Each load refills the videos list shared with
 * VideoAdapter in place, updates the chapter name and video count, and shows either the list or an
 * empty message. All three load outcomes (response, failure, offline) hide the progress layout and
 * stop the refresh spinner.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.torvodor.adapter.VideoAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Chapter;
import org.torvodor.model.Video;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to list the videos of selected chapter
 */
public class VideoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RetrofitHelper retrofitHelper;
    private RecyclerView recyclerViewVideo;
    private VideoAdapter videoAdapter;
    private List<Video> videos;
    private TextView textViewChapterNameForVideo, textViewNoOfVideosForChapter, textViewEmptyVideo;
    private LinearLayout linearLayoutProgressBarVideo;
    /**
     * chapterId keeps its default 0, and chapterName stays null, if no Chapter extra arrived;
     * onRefresh reuses both.
     */
    private int chapterId;
    /**
     * authHeader is set once in onCreate and read again by each refresh; it is empty when no login
     * was saved.
     */
    private String chapterName, authHeader;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Toolbar toolbar = findViewById(R.id.toolbarVideo);
        setSupportActionBar(toolbar);
        Window window = getWindow();
        // The white status bar relies on FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (Lollipop and later)
        // for setStatusBarColor to apply. Dark status icons are requested only from Marshmallow,
        // the first version with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Earlier versions get a
        // primary-coloured toolbar with a white title instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        }

        Intent intent = getIntent();
        // The key is the R.string.chapter text, which must match the key used by the screen that
        // starts this one.
        Chapter chapter = (Chapter) intent.getSerializableExtra(getString(R.string.chapter));
        if (chapter != null) {
            chapterId = chapter.getChapterId();
            chapterName = chapter.getChapterName();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.activity_title_videos);
        }

        textViewChapterNameForVideo = findViewById(R.id.textViewChapterNameForVideo);
        textViewNoOfVideosForChapter = findViewById(R.id.textViewNoOfVideosForChapter);
        linearLayoutProgressBarVideo = findViewById(R.id.linearLayoutProgressBarVideo);
        recyclerViewVideo = findViewById(R.id.recyclerViewVideo);
        textViewEmptyVideo = findViewById(R.id.textViewEmptyVideo);

        retrofitHelper = new RetrofitHelper();

        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());

        videos = new ArrayList<>();
        // VideoAdapter works on this exact list, so loads clear and add to it instead of replacing
        // the field.
        videoAdapter = new VideoAdapter(getApplicationContext(), videos);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        // One column; the first decoration instance is used only to convert 0 dp through dpToPx
        // for the one added here.
        recyclerViewVideo.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewVideo.setAdapter(videoAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refreshVideos);
        // Swipe-down gestures call this activity's onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        prepareVideos(authHeader, chapterId);
    }

    /**
     * Shows the progress layout, then enqueues the request only when Config.isConnectedToInternet
     * reports a connection. The Call is built in every case but runs only in that branch, and its
     * callbacks run on the main thread.
     */
    private void prepareVideos(String authHeader, int chapterId) {
        linearLayoutProgressBarVideo.setVisibility(View.VISIBLE);

        Call<List<Video>> call = retrofitHelper.getNetworkApi().getChapterWiseVideos(authHeader, chapterId);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<List<Video>>() {
                @Override
                public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                    List<Video> videoList = response.body();
                    // Clearing happens before the null check. A bodiless response, which Retrofit
                    // produces for a non-2xx status, therefore shows an empty list while the
                    // chapter name, count and empty-view state keep their earlier values.
                    videos.clear();
                    if (videoList != null) {
                        textViewChapterNameForVideo.setText(" " + chapterName);
                        // The name and count get a leading space; for example, 3 videos shows "
                        // 3", and a null chapterName shows as " null".
                        textViewNoOfVideosForChapter.setText(" " + videoList.size());
                        if (videoList.isEmpty()) {
                            recyclerViewVideo.setVisibility(View.GONE);
                            textViewEmptyVideo.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewVideo.setVisibility(View.VISIBLE);
                            textViewEmptyVideo.setVisibility(View.GONE);
                        }
                        videos.addAll(videoList);
                    }
                    // Runs even when no body came back, so a cleared list is redrawn.
                    videoAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarVideo.setVisibility(View.GONE);
                    onItemLoadComplete();
                }

                @Override
                public void onFailure(Call<List<Video>> call, Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarVideo.setVisibility(View.GONE);
                    onItemLoadComplete();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarVideo.setVisibility(View.GONE);
            // Offline, no request is made; the spinner is stopped here because a swipe may have
            // started it.
            onItemLoadComplete();
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the SwipeRefreshLayout spinner. It is called by every load path, including the first
     * load, where no swipe started it and the call has no visible effect.
     */
    private void onItemLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        prepareVideos(authHeader, chapterId);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, returning to the screen that opened this one; the up
        // arrow also comes here through onOptionsItemSelected.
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
