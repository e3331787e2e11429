/*
 * Shows the chapter-wise syllabus of one course in a single-column list. onCreate styles the
 * toolbar and status bar according to the API level. It then reads the course id from the
 * launching intent and the auth header from shared preferences, and passes both to
 * prepareCourseSyllabus. That request fills the course-name and chapter-count labels, refills the
 * list instance the adapter was built with, and then notifies the adapter. Both the back key and
 * the toolbar's up arrow finish the screen.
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

import java.util.ArrayList;
import java.util.List;

import org.torvodor.adapter.SyllabusAdapter;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.ChapterWiseTopic;
import org.torvodor.model.CourseSyllabus;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyllabusActivity extends AppCompatActivity {

    private LinearLayout linearLayoutProgressBarSyllabus;
    private RecyclerView recyclerViewSyllabus;
    private TextView textViewEmptySyllabus;
    private TextView textViewCourseNameForSyllabus;
    private TextView textViewNoOfChaptersForSyllabus;
    private RetrofitHelper retrofitHelper;
    /**
     * This is the same list instance passed to the adapter, so it is changed in place with clear
     * and addAll rather than reassigned; a new list would never reach the adapter.
     */
    private List<ChapterWiseTopic> chapterWiseTopics;
    private SyllabusAdapter syllabusAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);

        Toolbar toolbarSyllabus = findViewById(R.id.toolbarSyllabus);
        setSupportActionBar(toolbarSyllabus);
        Window window = getWindow();
        // From API 21 the screen uses a white toolbar and a white status bar, with dark icons from
        // API 23. Older versions get a primary-coloured toolbar with a white title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarSyllabus.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbarSyllabus.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        } else {
            toolbarSyllabus.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbarSyllabus.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        }

        // With no course_id extra the id is 0, and that 0 is still sent in the request.
        final int courseId = getIntent().getIntExtra(getString(R.string.course_id),0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.activity_title_syllabus);
        }

        linearLayoutProgressBarSyllabus = findViewById(R.id.linearLayoutProgressBarSyllabus);
        recyclerViewSyllabus = findViewById(R.id.recyclerViewSyllabus);
        textViewEmptySyllabus = findViewById(R.id.textViewEmptySyllabus);
        textViewCourseNameForSyllabus = findViewById(R.id.textViewCourseNameForSyllabus);
        textViewNoOfChaptersForSyllabus = findViewById(R.id.textViewNoOfChaptersForSyllabus);

        retrofitHelper = new RetrofitHelper();
        // This instance is used only for its dpToPx conversion. The decoration actually attached
        // is a second one, built with 1, a zero pixel value and true.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(getApplicationContext());
        chapterWiseTopics = new ArrayList<>();
        syllabusAdapter = new SyllabusAdapter(getApplicationContext(), chapterWiseTopics);
        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewSyllabus.setLayoutManager(mLayoutManager);
        recyclerViewSyllabus.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        recyclerViewSyllabus.setAdapter(syllabusAdapter);


        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // If no auth header is stored, an empty string is sent.
        String authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        prepareCourseSyllabus(authHeader,courseId);

    }

    private void prepareCourseSyllabus(String authHeader, int courseId) {
        linearLayoutProgressBarSyllabus.setVisibility(View.VISIBLE);
        // The Call is built before the connectivity check, but it is only enqueued when a
        // connection exists.
        Call<CourseSyllabus> call = retrofitHelper.getNetworkApi().getSyllabusOfCourse(authHeader,courseId);
        if(Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<CourseSyllabus>() {
                @Override
                public void onResponse(Call<CourseSyllabus> call, Response<CourseSyllabus> response) {
                    CourseSyllabus courseSyllabus = response.body();
                    // This starts as an empty list, so a null body falls through to the
                    // empty-syllabus message below.
                    List<ChapterWiseTopic> chapterWiseTopicList = new ArrayList<>();
                    if(courseSyllabus != null){
                        // Label values are prefixed with a space. For example, five chapters shows
                        // as " 5", and a null chapter list shows as " 0".
                        String courseName = " "+courseSyllabus.getCourse().getCourseName();
                        textViewCourseNameForSyllabus.setText(courseName);
                        chapterWiseTopicList = courseSyllabus.getChapterWiseTopics();
                        String chapterCount = " "+((chapterWiseTopicList != null)?chapterWiseTopicList.size():0);
                        textViewNoOfChaptersForSyllabus.setText(chapterCount);
                    }
                    chapterWiseTopics.clear();
                    // If the body has a null chapter list, the shared list is cleared but the list
                    // and empty-message visibility are left as they were.
                    if(chapterWiseTopicList != null){
                        if(chapterWiseTopicList.isEmpty()){
                            recyclerViewSyllabus.setVisibility(View.GONE);
                            textViewEmptySyllabus.setVisibility(View.VISIBLE);
                        }else{
                            recyclerViewSyllabus.setVisibility(View.VISIBLE);
                            textViewEmptySyllabus.setVisibility(View.GONE);
                        }
                        chapterWiseTopics.addAll(chapterWiseTopicList);
                    }
                    // The adapter is notified on every response, null ones included, so a cleared
                    // list is redrawn.
                    syllabusAdapter.notifyDataSetChanged();
                    linearLayoutProgressBarSyllabus.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<CourseSyllabus> call, Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    // On failure the progress layout is hidden, and the list keeps whatever it
                    // showed before.
                    linearLayoutProgressBarSyllabus.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),getString(R.string.error_request_failed),Toast.LENGTH_LONG).show();
                }
            });
        }else {
            linearLayoutProgressBarSyllabus.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),getString(R.string.error_no_internet_connection),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen; the toolbar's up arrow reaches this method through
        // onOptionsItemSelected.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; every other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
