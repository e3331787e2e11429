/*
 * Decides where to send the user at launch from the saved login state. It reads the mobile number
 * and auth header from private shared preferences, and with no saved number it waits three seconds
 * and then opens registration. Otherwise it asks the server whether any course has been added. A
 * "Yes" reply opens MyCourseActivity and any other reply opens MainActivity, each after three
 * seconds. A null reply, a failed request or no connection opens login at once. Each navigation
 * finishes the splash screen, so pressing back never returns to it.
 */
package org.torvodor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.torvodor.helper.RetrofitHelper;
import org.torvodor.model.UserProfile;
import org.torvodor.utils.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    private ImageView imageViewSplash;
    private RetrofitHelper retrofitHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        retrofitHelper = new RetrofitHelper();
        SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // A missing key yields the empty default, which selects the registration path.
        String mobileNo = sharedPreferences.getString(Config.MOBILE_NO,"");
        String authHeader = sharedPreferences.getString(Config.AUTH_HEADER,"");
        imageViewSplash = findViewById(R.id.imageViewSplash);
        if(mobileNo != null){
            if(mobileNo.equals(""))
            {
                // postDelayed on the image view runs the Runnable on the UI thread after 3000 ms.
                imageViewSplash.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashScreenActivity.this,RegistrationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },3000);
            }else{
                // Only the mobile number is set, so it and the auth header are all the course
                // check sends.
                UserProfile userProfile = new UserProfile();
                userProfile.setMobileNo(mobileNo);
                isAnyCourseAdded(authHeader,userProfile);
            }
        }
    }


    private void  isAnyCourseAdded(String authHeader, UserProfile userProfile){
        // The Call is built before the connectivity check, but it is only enqueued when a
        // connection exists.
        Call<String> call = retrofitHelper.getNetworkApi().isAnyCourseAdded(authHeader,userProfile);
        if(Config.isConnectedToInternet(getApplicationContext())){
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String isCourseAdded = response.body();
                    if(isCourseAdded != null){
                        // The comparison is case-sensitive, so a reply of "yes" or "YES" leads to
                        // MainActivity.
                        if(isCourseAdded.equals("Yes")){
                            imageViewSplash.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SplashScreenActivity.this,MyCourseActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },3000);
                        }else{
                            imageViewSplash.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },3000);
                        }
                    }else{
                        // A null body skips the three-second delay and goes straight to login.
                        Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Log.e(getString(R.string.error), String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(),getString(R.string.error_request_failed),Toast.LENGTH_LONG).show();
                    startActivity(new Intent(SplashScreenActivity.this,LoginActivity.class));
                    finish();
                }
            });
        }else{
            Toast.makeText(getApplicationContext(),getString(R.string.error_no_internet_connection),Toast.LENGTH_LONG).show();
            startActivity(new Intent(SplashScreenActivity.this,LoginActivity.class));
            finish();
        }
    }
}
