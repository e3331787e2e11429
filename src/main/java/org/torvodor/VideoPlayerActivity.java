/*
 * Plays a video whose URL comes from the launching intent. It first asks the backend for a key,
 * sending the stored auth header, and then starts playback with that key attached as a request
 * header. The progress layout shows while the key request runs and is hidden on every outcome:
 * success, failure or no connection. onCreate binds the views and creates the RetrofitHelper
 * before calling getVideoApiKey, because the callbacks and playVideo use those fields.
 */
package org.torvodor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.torvodor.helper.RetrofitHelper;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays the video link it is given; the video key from the backend goes with the request as the
 * "X-Api-Key" header.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private LinearLayout linearLayoutProgressBarVideoPlayer;
    private String videoLink;
    private RetrofitHelper retrofitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.activity_title_video_player));
        }

        // The extra's key is a string resource, the same one VideoAdapter uses when it starts this
        // screen. videoLink is null if the extra is missing.
        videoLink = getIntent().getStringExtra(getString(R.string.video_link));

        linearLayoutProgressBarVideoPlayer = findViewById(R.id.linearLayoutProgressBarVideoPlayer);
        videoView = findViewById(R.id.videoView);
        retrofitHelper = new RetrofitHelper();

        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // When no auth header has been saved, an empty string is sent.
        String authHeader = sharedPreferences.getString(Config.AUTH_HEADER, "");
        getVideoApiKey(authHeader);
    }

    /**
     * Makes the request asynchronously, so the key reaches playVideo later through the callback
     * and never directly from this method.
     */
    private void getVideoApiKey(String authHeader) {
        linearLayoutProgressBarVideoPlayer.setVisibility(View.VISIBLE);
        // The Call is built before the connectivity check, but it is only enqueued when a
        // connection exists.
        Call<String> call = retrofitHelper.getNetworkApi().getVideoApiKey(authHeader);
        if (Config.isConnectedToInternet(getApplicationContext())) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    String key = response.body();
                    linearLayoutProgressBarVideoPlayer.setVisibility(View.GONE);
                    // When the response has no body, the spinner is hidden and nothing plays, with
                    // no message to the user.
                    if (key != null) {
                        playVideo(key);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    linearLayoutProgressBarVideoPlayer.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // String.valueOf turns a null exception message into the text "null", so
                        // the log call always gets a string.
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linearLayoutProgressBarVideoPlayer.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    private void playVideo(String key) {
        // Each call creates a fresh controller and anchors it to the video view so its playback
        // controls appear over the video.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        Map<String, String> headers = new HashMap<>();
        // VideoView sends these headers with its requests for the URI, which is how the fetched
        // key travels with the stream.
        headers.put("X-Api-Key", key);
        videoView.setVideoURI(Uri.parse(videoLink), headers);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, and the toolbar's Up arrow takes the same path.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's home/Up item is routed through onBackPressed so both exits behave
            // the same.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
