/*
 * Shows one demo course passed in by the launching intent and runs its enrollment or purchase
 * flow. onCreate copies the DemoCourse extra into the course and videos fields, turns its figures
 * into display strings, fills the views, loads the banner into the toolbar, and wires buttons for
 * the demo videos, the syllabus, the faculty profile and payment. The payment button branches on
 * type: purchased opens MyCourseActivity, paid fetches the user profile and then launches
 * PWECouponsActivity, and anything else calls addCourseToMyProfile directly. A successful payment
 * comes back through onActivityResult and also ends in addCourseToMyProfile, which opens
 * MyCourseActivity and finishes this screen.
 */
package org.torvodor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import datamodels.StaticDataModel;

import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.Course;
import org.torvodor.model.DemoCourse;
import org.torvodor.model.UserCourse;
import org.torvodor.model.UserProfile;
import org.torvodor.model.Video;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseInfoActivity extends AppCompatActivity {

    /**
     * Demo videos of the course, an empty list when no DemoCourse extra arrives; the three demo
     * buttons read indexes 0, 1 and 2.
     */
    private List<Video> videos;
    /**
     * Starts as an empty Course and is replaced by the extra's course; click handlers, makePayment
     * and onActivityResult all read its id, name and fees later.
     */
    private Course course;
    /**
     * Created near the end of onCreate and shared by getUserDetails and addCourseToMyProfile, so
     * neither may run before onCreate finishes.
     */
    private RetrofitHelper retrofit;
    /**
     * The fields from here to mTotalPracticeTests are filled once in onCreate; when there is no
     * DemoCourse extra the four count fields stay null and their text views show nothing.
     */
    private String mBannerUrl;
    private String mNoOfHours;
    private String mFees;
    private String mPrerequisites;
    private String mObjectives;
    private String mTotalLectures;
    private String mTotalInterviewQuestions;
    private String mTotalAssignments;
    private String mTotalPracticeTests;
    private Toolbar toolbar;
    /**
     * Held in a field so the Target stays strongly reachable while Picasso, which keeps only a
     * weak reference to targets, loads the banner; a local anonymous target could be collected
     * before onBitmapLoaded fires.
     */
    private Target bannerTarget;
    /**
     * mobileNo and authHeader come from SharedPreferences with an empty-string default; type
     * chooses the branch of the payment button.
     */
    private String mobileNo, authHeader, type;
    /**
     * The progress layout and the content layout are toggled in opposite directions around every
     * network call.
     */
    private LinearLayout linearLayoutProgressBarCourseInfo, linearLayoutCourseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info);

        toolbar = findViewById(R.id.toolbarCourseInfo);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        // Tints the back arrow before installing it as the up indicator; a missing drawable leaves
        // the default indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        Window window = getWindow();
        // From Lollipop the toolbar and status bar are white, and from Marshmallow the
        // light-status-bar flag switches the status icons to dark so they show on white; older
        // versions keep a colorPrimary toolbar with a white title.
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

        TextView textViewNoOfHours = findViewById(R.id.textViewNoOfHours);
        TextView textViewFees = findViewById(R.id.textViewFees);
        TextView textViewPrerequisites = findViewById(R.id.textViewPrerequisites);
        TextView textViewObjectives = findViewById(R.id.textViewObjectives);
        TextView textViewNoOfLectures = findViewById(R.id.textViewNoOfLectures);
        TextView textViewNoOfInterviewQuestions = findViewById(R.id.textViewNoOfInterviewQuestions);
        TextView textViewNoOfAssignments = findViewById(R.id.textViewONoOfAssignments);
        TextView textViewNoOfPracticeTests = findViewById(R.id.textViewNoOfPracticeTests);
        ImageButton imageButtonDemo1 = findViewById(R.id.imageButtonDemo1);
        ImageButton imageButtonDemo2 = findViewById(R.id.imageButtonDemo2);
        ImageButton imageButtonDemo3 = findViewById(R.id.imageButtonDemo3);
        TextView textViewSyllabus = findViewById(R.id.textViewSyllabus);
        TextView textViewFacultyProfile = findViewById(R.id.textViewFacultyProfile);

        // The extra is read under the demo_course string key; without it the screen runs on an
        // empty Course and an empty video list.
        DemoCourse demoCourse = (DemoCourse) getIntent().getSerializableExtra(getString(R.string.demo_course));
        course = new Course();
        videos = new ArrayList<>();
        if (demoCourse != null) {
            course = demoCourse.getCourse();
            videos = demoCourse.getVideos();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // requireNonNull makes a missing support action bar throw here instead of failing
            // silently.
            Objects.requireNonNull(getSupportActionBar()).setTitle(course.getCourseName());
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }

        // Concatenating with "" turns each value into text, so 40 hours becomes "40" and a null
        // field becomes "null"; the fee reads as the rs string, a space, then the amount.
        if (course != null) {
            mBannerUrl = Config.COURSE_BANNER_URL + course.getBanner();
            mNoOfHours = "" + course.getNoOfHours();
            mFees = getString(R.string.rs) + " " + course.getFees();
            mPrerequisites = "" + course.getPrerequisites();
            mObjectives = "" + course.getObjectives();
        }

        if (demoCourse != null) {
            mTotalLectures = "" + demoCourse.getNoOfLectures();
            mTotalInterviewQuestions = "" + demoCourse.getNoOfInterviewQuestions();
            mTotalAssignments = "" + demoCourse.getNoOfAssignments();
            mTotalPracticeTests = "" + demoCourse.getNoOfPracticeTests();
        }

        // A loaded banner replaces the toolbar color set above as its background; on failure only
        // a log line is written and the toolbar keeps its color.
        Picasso.get()
                .load(mBannerUrl)
                .into(bannerTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        toolbar.setBackground(new BitmapDrawable(getApplicationContext().getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Log.d("TAG", "FAILED");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.d("TAG", "Prepare Load");
                    }
                });

        textViewNoOfHours.setText(mNoOfHours);
        textViewFees.setText(mFees);
        textViewPrerequisites.setText(mPrerequisites);
        textViewObjectives.setText(mObjectives);
        textViewNoOfLectures.setText(mTotalLectures);
        textViewNoOfInterviewQuestions.setText(mTotalInterviewQuestions);
        textViewNoOfAssignments.setText(mTotalAssignments);
        textViewNoOfPracticeTests.setText(mTotalPracticeTests);

        // Opens VideoPlayerActivity with the first video's URL under the video_link key; an empty
        // or null list shows the coming-soon toast, and a null first entry does nothing.
        imageButtonDemo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos != null && videos.size() > 0) {
                    try {
                        if (videos.get(0) != null) {
                            Intent intent = new Intent(CourseInfoActivity.this, VideoPlayerActivity.class);
                            intent.putExtra(getString(R.string.video_link), videos.get(0).getUrl());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.demo_video_coming_soon), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.demo_video_coming_soon), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The guard checks only for a non-empty list, so with a single video get(1) throws
        // IndexOutOfBoundsException, the catch turns that into the coming-soon toast, and a null
        // entry does nothing.
        imageButtonDemo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos != null && videos.size() > 0 ) {
                    try {
                        if (videos.get(1) != null) {
                            Intent intent = new Intent(CourseInfoActivity.this, VideoPlayerActivity.class);
                            intent.putExtra(getString(R.string.video_link), videos.get(1).getUrl());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.demo_video_coming_soon), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.demo_video_coming_soon), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same as the second button for index 2: any list with fewer than three videos reaches the
        // toast through the catch.
        imageButtonDemo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos != null && videos.size() > 0) {
                    try {
                        if (videos.get(2) != null) {
                            Intent intent = new Intent(CourseInfoActivity.this, VideoPlayerActivity.class);
                            intent.putExtra(getString(R.string.video_link), videos.get(2).getUrl());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.demo_video_coming_soon), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.demo_video_coming_soon), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both links pass the course id under the course_id key; FacultyProfileActivity reads it
        // with getIntExtra and a default of 0.
        textViewSyllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseInfoActivity.this, SyllabusActivity.class);
                intent.putExtra(getString(R.string.course_id), course.getCourseId());
                startActivity(intent);
            }
        });

        textViewFacultyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseInfoActivity.this, FacultyProfileActivity.class);
                intent.putExtra(getString(R.string.course_id), course.getCourseId());
                startActivity(intent);
            }
        });

        retrofit = new RetrofitHelper();
        // Credentials saved elsewhere in the app; a missing entry yields an empty string, which is
        // still sent with later requests.
        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        mobileNo = sharedPreferences.getString(Config.MOBILE_NO, "");
        authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");

        linearLayoutProgressBarCourseInfo = findViewById(R.id.linearLayoutProgressBarCourseInfo);
        linearLayoutCourseInfo = findViewById(R.id.linearLayoutCourseInfo);

        Button buttonMakePayment = findViewById(R.id.buttonMakePayment);
        // type starts as the course's own type and may be overridden just below, so the click
        // handler sees the final value.
        type = course.getType();
        buttonMakePayment.setEnabled(true);

        if (demoCourse != null) {
            // isPurchased equal to 1 overrides type with the purchased string, so the click
            // handler opens My Courses; a free course only relabels the button, and other cases
            // keep the layout's text.
            if (demoCourse.getIsPurchased() == 1) {
                type = getString(R.string.purchased);
                buttonMakePayment.setText(R.string.go_to_my_courses);
            } else if (type.equals(getString(R.string.free))) {
                buttonMakePayment.setText(getString(R.string.get_free_access));
            }
        }

        buttonMakePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each comparison is against a string resource, so the server's type values must
                // match those resources exactly.
                if (type.equals(getString(R.string.purchased))) {
                    startActivity(new Intent(CourseInfoActivity.this, MyCourseActivity.class));
                    finish();
                } else if (type.equals(getString(R.string.paid))) {
                    UserProfile user = new UserProfile();
                    user.setMobileNo(mobileNo);
                    getUserDetails(user);
                } else {
                    UserCourse userCourse = new UserCourse();
                    userCourse.setCourseId(course.getCourseId());
                    userCourse.setMobileNo(mobileNo);
                    addCourseToMyProfile(authHeader, userCourse);
                }
            }
        });
    }

    /**
     * Hides the content and shows progress before the request; the call is built first but
     * enqueued only when Config reports a connection, otherwise both layouts are restored at once
     * with a no-internet toast.
     */
    private void getUserDetails(UserProfile profile) {
        linearLayoutProgressBarCourseInfo.setVisibility(View.VISIBLE);
        linearLayoutCourseInfo.setVisibility(View.GONE);
        Call<UserProfile> userCall = retrofit.getNetworkApi().getUserDetails(authHeader, profile);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            userCall.enqueue(new Callback<UserProfile>() {
                @Override
                public void onResponse(@NonNull Call<UserProfile> call, @NonNull Response<UserProfile> response) {
                    UserProfile res = response.body();
                    linearLayoutProgressBarCourseInfo.setVisibility(View.GONE);
                    if (res != null) {
                        // The content layout stays hidden while the payment screen is open;
                        // onActivityResult shows it again on cancel or failure.
                        makePayment(res.getName(), res.getEmailId(), mobileNo);
                    } else {
                        // A null body, which Retrofit returns for an unsuccessful HTTP status,
                        // restores the content and reports a failed request.
                        linearLayoutCourseInfo.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserProfile> call, @NonNull Throwable t) {
                    linearLayoutProgressBarCourseInfo.setVisibility(View.GONE);
                    linearLayoutCourseInfo.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e("Error:", String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarCourseInfo.setVisibility(View.GONE);
            linearLayoutCourseInfo.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Packs the payment request into trxn_ extras for PWECouponsActivity, with a fresh transaction
     * id on every call, and starts it for a result under StaticDataModel.PWE_REQUEST_CODE.
     */
    private void makePayment(String userName, String userEmail, String userMobile) {


        float courseFees = (float) course.getFees();
        // Rounds the fee to two decimals by formatting and parsing back: 499.999 becomes "500.00"
        // and then 500.0f.
        float formattedCourseFees = Float.parseFloat(String.format(Locale.getDefault(), "%.2f", courseFees));

        Intent mIntent = new Intent(this, PWECouponsActivity.class);
        mIntent.putExtra("trxn_id", generateStringID());
        mIntent.putExtra("trxn_amount", formattedCourseFees);
        mIntent.putExtra("trxn_prod_info", course.getCourseName());
        mIntent.putExtra("trxn_firstname", userName);
        mIntent.putExtra("trxn_email_id", userEmail);
        mIntent.putExtra("trxn_phone", userMobile);
        mIntent.putExtra("trxn_key", "YOUR_MERCHANT_KEY");
        mIntent.putExtra("trxn_udf1", "udf1");
        mIntent.putExtra("trxn_udf2", "udf2");
        mIntent.putExtra("trxn_udf3", "udf3");
        mIntent.putExtra("trxn_udf4", "udf4");
        mIntent.putExtra("trxn_udf5", "udf5");
        mIntent.putExtra("trxn_address1", "address1");
        mIntent.putExtra("trxn_address2", "address2");
        mIntent.putExtra("trxn_city", "pune");
        mIntent.putExtra("trxn_state", "maharashtra");
        mIntent.putExtra("trxn_country", "india");
        mIntent.putExtra("trxn_zipcode", "411038");
        mIntent.putExtra("trxn_is_coupon_enabled", 0);
        mIntent.putExtra("trxn_salt", "YOUR_MERCHANT_SALT");

        mIntent.putExtra("unique_id", "");

        mIntent.putExtra("pay_mode", "production");
        startActivityForResult(mIntent, StaticDataModel.PWE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = data.getStringExtra("result");
        String paymentResponse = data.getStringExtra("payment_response");

        if (result != null) {
            Log.e("result ", result);
        }

        if (paymentResponse != null) {
            Log.e("response ", paymentResponse);
        }

        if (result != null) {
            // Only a result equal to the success string enrolls the user, reusing the same
            // addCourseToMyProfile path as free courses.
            if (result.equals(getString(R.string.response_payment_success))) {
                Toast.makeText(this, getString(R.string.message_payment_successful), Toast.LENGTH_SHORT).show();
                UserCourse userCourse = new UserCourse();
                userCourse.setCourseId(course.getCourseId());
                userCourse.setMobileNo(mobileNo);
                addCourseToMyProfile(authHeader, userCourse);
            } else if (result.equals(getString(R.string.response_user_cancelled))) {
                linearLayoutCourseInfo.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.message_user_cancelled_payment), Toast.LENGTH_SHORT).show();

            } else {
                linearLayoutCourseInfo.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.message_payment_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A random UUID with hyphens stripped, so its 36 characters become 32 hex digits.
     */
    private String generateStringID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * The course parameter is a UserCourse and shadows the Course field of the same name inside
     * this method.
     */
    private void addCourseToMyProfile(String authHeader, UserCourse course) {
        linearLayoutProgressBarCourseInfo.setVisibility(View.VISIBLE);
        linearLayoutCourseInfo.setVisibility(View.GONE);
        Call<String> call = retrofit.getNetworkApi().addCourseToMyProfile(authHeader, course);
        // As in getUserDetails, the call is enqueued only when connected; otherwise the content
        // returns with a no-internet toast.
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    String resp = response.body();
                    linearLayoutProgressBarCourseInfo.setVisibility(View.GONE);
                    // Success means the body equals the response_success string exactly; any other
                    // body, including null, restores the content and reports a failed request.
                    if (resp != null && resp.equals(getString(R.string.response_success))) {
                        Toast.makeText(getApplicationContext(), R.string.message_course_added_success, Toast.LENGTH_LONG).show();
                        // Finishing here removes this screen, so back from My Courses does not
                        // return to it.
                        startActivity(new Intent(CourseInfoActivity.this, MyCourseActivity.class));
                        finish();
                    } else {
                        linearLayoutCourseInfo.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    linearLayoutProgressBarCourseInfo.setVisibility(View.GONE);
                    linearLayoutCourseInfo.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarCourseInfo.setVisibility(View.GONE);
            linearLayoutCourseInfo.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts MainActivity and finishes instead of returning to the previous screen, so back always
     * lands on the main screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
