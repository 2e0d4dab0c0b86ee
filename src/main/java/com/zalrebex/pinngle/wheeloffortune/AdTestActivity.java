/*
 * Test screen for Appodeal video ads, with one button for rewarded video and one for non-skippable
 * video. onCreate first sets up logging, runtime permission requests, user settings and the extra
 * data, then initializes the SDK and only after that registers the listeners. Each tap checks
 * whether an ad of that type can be shown at the "default" placement, and either shows it or asks
 * the SDK to cache one. The listeners mostly write to the debug log, and a few of them also show a
 * Toast.
 */
package com.zalrebex.pinngle.wheeloffortune;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealRequestCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.PermissionsHelper;

public class AdTestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this same activity and is passed to Appodeal.show from onClick, so it must be assigned
     * before either button can be tapped.
     */
    Activity activity;
    Button rewardedVideo, nonSkippableVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_test);

        activity = this;
        // Reads the USER_NUMBER extra only when the launching intent carries an extras bundle.
        initUser();

        rewardedVideo = findViewById(R.id.rewarded_video);
        nonSkippableVideo = findViewById(R.id.non_skippable_video);

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        rewardedVideo.setOnClickListener(this);
        nonSkippableVideo.setOnClickListener(this);

        Appodeal.setTesting(false); //You can use test ads only for development testing. Set to false for release!
        Appodeal.setLogLevel(Log.LogLevel.debug);
        // Each callback reports the outcome of one permission request in a short Toast, and any
        // result code other than PERMISSION_GRANTED is reported as not granted.
        Appodeal.requestAndroidMPermissions(this, new PermissionsHelper.AppodealPermissionCallbacks() {
            @Override
            public void writeExternalStorageResponse(int result) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "WRITE_EXTERNAL_STORAGE permission was granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "WRITE_EXTERNAL_STORAGE permission was NOT granted", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void accessCoarseLocationResponse(int result) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "ACCESS_COARSE_LOCATION permission was granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "ACCESS_COARSE_LOCATION permission was NOT granted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // User id, network exclusion and extra data are all set before initialize is called below.
        Appodeal.getUserSettings(this).setUserId("pn000000000000");
        Appodeal.disableNetwork(this, "admob", 775);
        Appodeal.setExtraData("Test extra data", "value for extra data");
        // Initializes with the app key read from a string resource and with REWARDED_VIDEO as the
        // ad type.
        Appodeal.initialize(this,getString(R.string.YOUR_APPODEAL_APP_KEY),Appodeal.REWARDED_VIDEO, true);
        // Listeners are attached after initialize, so the SDK events in this method are only
        // logged once this call has run.
        setAppodealCallBacks();

    }

    private void initUser() {
        if (getIntent()!=null&&getIntent().getExtras()!=null){
            getIntent().getStringExtra("USER_NUMBER");

        }
    }


    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.rewarded_video:
                // When no rewarded video is ready, this tap shows nothing and only starts a cache
                // request, so a later tap can show the loaded ad.
                if (Appodeal.canShow(Appodeal.REWARDED_VIDEO, "default")) {
                    Appodeal.show(activity, Appodeal.REWARDED_VIDEO, "default");
                } else {
                    Appodeal.cache(this, Appodeal.REWARDED_VIDEO); //Call to cache ads outside playlist managed by Appodeal SDK
                }
                break;
            case R.id.non_skippable_video:
                if (Appodeal.canShow(Appodeal.NON_SKIPPABLE_VIDEO, "default")) {
                    Appodeal.show(activity, Appodeal.NON_SKIPPABLE_VIDEO, "default");
                } else {
                    Appodeal.cache(this, Appodeal.NON_SKIPPABLE_VIDEO); //Call to cache ads outside playlist managed by Appodeal SDK
                }
                break;
        }
    }

    /**
     * Registers three listener sets: request and waterfall events under the tag
     * "RequestCallbacks", rewarded video under "VideoCallbacks" and non-skippable video under
     * "NonSkippableVideo".
     */
    public void setAppodealCallBacks(){
        Appodeal.setRequestCallbacks(new AppodealRequestCallbacks() {
            @Override
            public void onWaterfallStart(int adType) {
                android.util.Log.d("RequestCallbacks", "onWaterfallStart : "+adType);

            }

            @Override
            public void onRequestStart(int adType, String network, String mode) {
                android.util.Log.d("RequestCallbacks", "onRequestStart : "+adType+ " | " + network+ " | " + mode);


            }

            @Override
            public void onRequestFinish(int adType, String network, boolean destination) {
                android.util.Log.d("RequestCallbacks", "onRequestFinish : "+adType+ " | " + network+" |" +destination);

            }

            // After each waterfall ends, whatever its status, this turns auto-caching on again for
            // rewarded video and reads the reward parameters.
            @Override
            public void onWaterfallFinish(int status, boolean shown) {
                android.util.Log.d("RequestCallbacks", "onWaterfallFinish : "+status+ " | " + shown);
                Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, true);
                Appodeal.getRewardParameters();
            }

            // Each impression is shown to the user as a long Toast with its status and network,
            // besides being logged.
            @Override
            public void onImpression(int  status, String network) {
                android.util.Log.d("RequestCallbacks", "onImpression : "+status+ " | " + network);
                Toast.makeText(getApplicationContext(), "onImpression :"+status+ " | " + network,Toast.LENGTH_LONG).show();

            }

            @Override
            public void onClick(int status, String network) {
                android.util.Log.d("RequestCallbacks", "onClick : "+status+ " | " + network);


            }
        });

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                android.util.Log.d("VideoCallbacks", "onRewardedVideoLoaded : "+isPrecache);

            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                android.util.Log.d("VideoCallbacks", "onRewardedVideoFailedToLoad : ");

            }

            @Override
            public void onRewardedVideoShown() {
                android.util.Log.d("VideoCallbacks", "onRewardedVideoShown : ");

            }

            // The reward amount and name reported by the SDK appear in both the log and a long
            // Toast.
            @Override
            public void onRewardedVideoFinished(double amount, String rewardName) {

                android.util.Log.d("VideoCallbacks", "onRewardedVideoFinished : "+amount + " | " + rewardName);
                Toast.makeText(getApplicationContext(), "onRewardedVideoFinished :"+amount + " | " + rewardName, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                android.util.Log.d("VideoCallbacks", "onRewardedVideoClosed : "+finished ) ;
                // Reward parameters are read only when the video was closed after it finished, not
                // when it was closed early.
                if (finished) {
                    Appodeal.getRewardParameters();

                }
            }

            @Override
            public void onRewardedVideoExpired() {
                android.util.Log.d("VideoCallbacks", "onRewardedVideoExpired : " );

            }

            @Override
            public void onRewardedVideoClicked() {
                android.util.Log.d("VideoCallbacks", "onRewardedVideoClicked : " );

            }
        });


        // Non-skippable video events are only logged, and no reward handling follows them.
        Appodeal.setNonSkippableVideoCallbacks(new NonSkippableVideoCallbacks() {
            @Override
            public void onNonSkippableVideoLoaded(boolean isPrecache) {
                android.util.Log.d("NonSkippableVideo", "onNonSkippableVideoLoaded : "+isPrecache);

            }

            @Override
            public void onNonSkippableVideoFailedToLoad() {
                android.util.Log.d("NonSkippableVideo", "onNonSkippableVideoFailedToLoad : " );

            }

            @Override
            public void onNonSkippableVideoShown() {
                android.util.Log.d("NonSkippableVideo", "onNonSkippableVideoShown : " );

            }

            @Override
            public void onNonSkippableVideoFinished() {
                android.util.Log.d("NonSkippableVideo", "onNonSkippableVideoFinished : " );
            }

            @Override
            public void onNonSkippableVideoClosed(boolean finished) {
                android.util.Log.d("NonSkippableVideo", "onNonSkippableVideoClosed : "+finished);

            }

            @Override
            public void onNonSkippableVideoExpired() {
                android.util.Log.d("NonSkippableVideo", "onNonSkippableVideoExpired : " );

            }
        });

    }

}
