/*
 * Lists the assignments of one chapter passed in through the intent, fetching them with Retrofit
 * using the auth header stored in shared preferences. onCreate reads the chapter and wires the
 * views, including a one-column RecyclerView backed by the assignments list and a
 * SwipeRefreshLayout, then calls prepareAssignments. A swipe calls prepareAssignments again with
 * the same stored header and chapter id. prepareAssignments shows a progress layout and checks
 * connectivity; on every outcome (response, failure or no connection) it hides that layout and
 * stops the refresh spinner.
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

import org.torvodor.adapter.AssignmentAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Assignment;
import org.torvodor.model.Chapter;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    private RetrofitHelper retrofitHelper;
    private RecyclerView recyclerViewAssignment;
    private AssignmentAdapter assignmentAdapter;
    /**
     * Shared with AssignmentAdapter by reference; responses clear and refill it in place and never
     * replace it, so the adapter keeps seeing the current items after notifyDataSetChanged.
     */
    private List<Assignment> assignments;
    private TextView textViewChapterNameForAssignment, textViewNoOfAssignmentsForChapter, textViewEmptyAssignment;
    private LinearLayout linearLayoutProgressBarAssignment;
    private int chapterId;
    private String chapterName, authHeader;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);

        //Change Status bar color
        Toolbar toolbar = findViewById(R.id.toolbarAssignment);
        setSupportActionBar(toolbar);
        Window window = getWindow();
        // Lollipop and later get a white toolbar and status bar with a dark title, and Marshmallow
        // and later also set the light-status-bar flag so status icons draw dark on the white bar.
        // Older versions only colour the toolbar, since setStatusBarColor needs Lollipop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        }else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        }

        //Getting chapterId and chapterName from the intent
        Intent intent = getIntent();
        Chapter chapter = (Chapter) intent.getSerializableExtra(getString(R.string.chapter));
        // Without a chapter extra, chapterId keeps its default 0 and chapterName stays null, and
        // the request below is still sent with id 0.
        if(chapter != null) {
            chapterId = chapter.getChapterId();
            chapterName = chapter.getChapterName();
        }

        //Setting up the toolbar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.activity_title_solved_programs);
        }

        //Initializing Views
        textViewChapterNameForAssignment = findViewById(R.id.textViewChapterNameForAssignment);
        textViewNoOfAssignmentsForChapter = findViewById(R.id.textViewNoOfAssignmentsForChapter);
        linearLayoutProgressBarAssignment = findViewById(R.id.linearLayoutProgressBarAssignment);
        recyclerViewAssignment = findViewById(R.id.recyclerViewAssignment);
        textViewEmptyAssignment = findViewById(R.id.textViewEmptyAssignment);

        retrofitHelper = new RetrofitHelper();

        //Instantiating classes which are required for setting up the recyclerView for Assignments
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());

        //setting up the recyclerView for Assignments
        assignments = new ArrayList<>();
        assignmentAdapter = new AssignmentAdapter(getApplicationContext(), assignments);
        // A grid with span count 1 lays the cards out as a single column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewAssignment.setLayoutManager(mLayoutManager);
        //Sets the space between the cards
        recyclerViewAssignment.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewAssignment.setAdapter(assignmentAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refreshAssignments);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        prepareAssignments(authHeader, chapterId);
    }

    private void prepareAssignments(String authHeader, int chapterId) {
        linearLayoutProgressBarAssignment.setVisibility(View.VISIBLE);

        // The call is built before the connectivity check and is only enqueued when online;
        // offline it is simply never sent.
        final Call<List<Assignment>> listCall = retrofitHelper.getNetworkApi().getChapterWiseAssignments(authHeader, chapterId);
        if(Config.isConnectedToInternet(getApplicationContext())) {
            listCall.enqueue(new Callback<List<Assignment>>() {
                @Override
                public void onResponse(Call<List<Assignment>> call, Response<List<Assignment>> response) {
                    // body() is null for an unsuccessful HTTP response. The list is still cleared
                    // in that case, so no cards show while the chapter label, the count and the
                    // empty-state view keep their earlier state.
                    List<Assignment> listAssignments = response.body();
                    assignments.clear();
                    if(listAssignments != null) {
                        textViewChapterNameForAssignment.setText(" " + chapterName);
                        assignments.addAll(listAssignments);
                        // Switches between the list and the empty-state text. For example, 3
                        // assignments show the list and set the count to " 3", while 0 hides the
                        // list and shows the empty message with count " 0".
                        if (assignments.isEmpty()) {
                            recyclerViewAssignment.setVisibility(View.GONE);
                            textViewEmptyAssignment.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewAssignment.setVisibility(View.VISIBLE);
                            textViewEmptyAssignment.setVisibility(View.GONE);
                        }
                        textViewNoOfAssignmentsForChapter.setText(" " + assignments.size());
                    }
                    assignmentAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarAssignment.setVisibility(View.GONE);
                    // The spinner is stopped here, in onFailure and in the offline branch, so a
                    // swipe never leaves it spinning whichever path runs.
                    onItemLoadComplete();
                }

                @Override
                public void onFailure(Call<List<Assignment>> call, Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null to Log.e.
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    linearLayoutProgressBarAssignment.setVisibility(View.GONE);
                    onItemLoadComplete();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarAssignment.setVisibility(View.GONE);
            onItemLoadComplete();
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    //To stop the Refreshing symbol
    private void onItemLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    //To reload the list manually when user swipes the screen
    @Override
    public void onRefresh() {
        // Reuses the header and chapter id captured in onCreate instead of reading the preferences
        // or the intent again.
        prepareAssignments(authHeader, chapterId);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen; the up arrow below also routes here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up arrow as handled, so the superclass does not process it
            // as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
