/*
 * Shows the interview questions of one chapter in a single-column list and lets a swipe-down
 * reload them. onCreate reads the Chapter passed in the intent, sets up the toolbar, list and
 * SwipeRefreshLayout, reads the stored auth header and starts the first load. onRefresh repeats
 * that same load with the saved chapterId and authHeader. prepareInterviewQuestions refills the
 * interviewQuestions list the adapter was built on in place: it clears it, adds the new items,
 * then notifies the adapter. Every outcome of a load hides the progress layout and stops the
 * refresh spinner.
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

import org.torvodor.adapter.InterviewQuestionAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Chapter;
import org.torvodor.model.InterviewQuestion;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to list the interview questions of selected chapter
 */
public class InterviewQuestionActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RetrofitHelper retrofitHelper;
    private RecyclerView recyclerViewInterviewQuestion;
    private InterviewQuestionAdapter interviewQuestionAdapter;
    private List<InterviewQuestion> interviewQuestions;
    private TextView textViewChapterNameForInterviewQuestion, textViewNoOfInterviewQuestionsForChapter, textViewEmptyInterviewQuestion;
    private LinearLayout linearLayoutProgressBarInterviewQuestion;
    /**
     * chapterId stays 0 and chapterName stays null when the intent carries no Chapter extra; both
     * are kept in fields so onRefresh can repeat the request.
     */
    private int chapterId;
    /**
     * authHeader is read once in onCreate from shared preferences and reused by every refresh; it
     * is an empty string when nothing was stored.
     */
    private String chapterName, authHeader;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_question);

        Toolbar toolbar = findViewById(R.id.toolbarInterviewQuestion);
        setSupportActionBar(toolbar);
        Window window = getWindow();
        // From Lollipop on, the toolbar and status bar are white with dark text. The status bar
        // colour needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect, and dark status icons
        // (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) exist only from Marshmallow, hence the nested check.
        // Older versions keep a primary-coloured toolbar with a white title.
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
        // The extra key is the text of R.string.chapter, so the screen that starts this one must
        // put the Chapter under the same string resource.
        Chapter chapter = (Chapter) intent.getSerializableExtra(getString(R.string.chapter));
        if (chapter != null) {
            chapterId = chapter.getChapterId();
            chapterName = chapter.getChapterName();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.activity_title_interview_questions);
        }

        textViewChapterNameForInterviewQuestion = findViewById(R.id.textViewChapterNameForInterviewQuestion);
        textViewNoOfInterviewQuestionsForChapter = findViewById(R.id.textViewNoOfInterviewQuestionsForChapter);
        linearLayoutProgressBarInterviewQuestion = findViewById(R.id.linearLayoutProgressBarInterviewQuestion);
        recyclerViewInterviewQuestion = findViewById(R.id.recyclerViewInterviewQuestion);
        textViewEmptyInterviewQuestion = findViewById(R.id.textViewEmptyInterviewQuestion);

        retrofitHelper = new RetrofitHelper();

        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());

        interviewQuestions = new ArrayList<>();
        // The adapter holds the interviewQuestions list itself. Later loads change this list in
        // place rather than replacing it, so the field must not be reassigned or the adapter would
        // keep showing the old list.
        interviewQuestionAdapter = new InterviewQuestionAdapter(getApplicationContext(), interviewQuestions);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewInterviewQuestion.setLayoutManager(mLayoutManager);
        // One column; the first GridSpacingItemDecoration instance is used only for its dpToPx(0)
        // conversion, and a separate instance built from that value is the one added to the list.
        recyclerViewInterviewQuestion.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewInterviewQuestion.setAdapter(interviewQuestionAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refreshInterviewQuestions);
        // This activity is the refresh listener, so a swipe-down calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        // The first load shows only the progress layout, not the swipe spinner.
        prepareInterviewQuestions(authHeader, chapterId);
    }

    /**
     * Shows the progress layout, then enqueues the request only when Config.isConnectedToInternet
     * reports a connection. The Call is created either way but is never executed when offline.
     * Retrofit delivers the callbacks on the main thread, so they can update views directly.
     */
    private void prepareInterviewQuestions(String authHeader, int chapterId) {
        linearLayoutProgressBarInterviewQuestion.setVisibility(View.VISIBLE);

        Call<List<InterviewQuestion>> call = retrofitHelper.getNetworkApi().getChapterWiseInterviewQuestions(authHeader, chapterId);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<List<InterviewQuestion>>() {
                @Override
                public void onResponse(Call<List<InterviewQuestion>> call, Response<List<InterviewQuestion>> response) {
                    List<InterviewQuestion> interviewQuestionList = response.body();
                    // The list is cleared before the null check. A response without a body
                    // (Retrofit gives null for an unsuccessful HTTP status) therefore leaves the
                    // list empty, while the header texts and the list/empty-view visibility stay
                    // as they were.
                    interviewQuestions.clear();
                    if (interviewQuestionList != null) {
                        textViewChapterNameForInterviewQuestion.setText(" " + chapterName);
                        // The count is prefixed with a space; for example, 12 questions shows "
                        // 12".
                        textViewNoOfInterviewQuestionsForChapter.setText(" " + interviewQuestionList.size());
                        if (interviewQuestionList.isEmpty()) {
                            recyclerViewInterviewQuestion.setVisibility(View.GONE);
                            textViewEmptyInterviewQuestion.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewInterviewQuestion.setVisibility(View.VISIBLE);
                            textViewEmptyInterviewQuestion.setVisibility(View.GONE);
                        }
                        interviewQuestions.addAll(interviewQuestionList);
                    }
                    // Runs whether or not a body arrived, so a cleared list is redrawn too.
                    interviewQuestionAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarInterviewQuestion.setVisibility(View.GONE);
                    onItemLoadComplete();
                }

                @Override
                public void onFailure(Call<List<InterviewQuestion>> call, Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarInterviewQuestion.setVisibility(View.GONE);
                    onItemLoadComplete();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarInterviewQuestion.setVisibility(View.GONE);
            onItemLoadComplete();
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the swipe spinner. It is called at the end of every load path so a pull-to-refresh
     * never keeps spinning, and it has no visible effect after the first load, when no swipe
     * started it.
     */
    private void onItemLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        prepareInterviewQuestions(authHeader, chapterId);
    }

    /**
     * Finishes instead of calling super, returning to whichever screen started this one; the
     * toolbar's up arrow is routed here as well.
     */
    @Override
    public void onBackPressed() {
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
