/*
 * Splash screen that checks a remotely configured minimum version before opening the main screen.
 * onCreate configures Firebase Remote Config with local defaults and calls versionCheck. Its
 * callback either shows a forced-update dialog or calls splashEnd, which after one second starts
 * Sub_Activity carrying a new Webview_Fragment. The isFinish flag, set by a back press, stops that
 * delayed start, and startActivity is overridden so the splash closes once it launches anything.
 */
package com.cyrerio.cyrerio.androidapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cyrerio.smmlib.android.SMM_Tool_App;
import com.cyrerio.cyrerio.androidapp.R;
import com.cyrerio.cyrerio.androidapp.fragment.Webview_Fragment;
import com.cyrerio.cyrerio.androidapp.lib.Tool_App;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash_Activity extends Activity {

    @BindView(R.id.a_splash_iv_logo)
    ImageView mIV_splash_logo;

    AnimationDrawable mAnimationDrawable;
    /**
     * Set only by onBackPressed and read by the delayed launch in splashEnd, so a user who leaves
     * during the wait is not sent on.
     */
    boolean isFinish = false;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Tool_App.removeAllActivity(this);
        ButterKnife.bind(this);

        SMM_Tool_App.attach(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults come from the XML resource, so getString still returns a value when no fetch
        // has ever succeeded.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        versionCheck();
    }

    private void splashEnd(){
        // The one-second wait runs on a separate thread so onCreate is not held up; the launch
        // itself is handed to SMM_Tool_App.post.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    SMM_Tool_App.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Splash_Activity.this, Sub_Activity.class);
                            intent.putExtra(Base_Activity.FRAGMENT_INTENT_TAG,new Webview_Fragment());
                            // Skipped when the user pressed back during the wait.
                            if(!isFinish){
                                startActivity(intent);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if(!isFinish){
                        finish();
                    }
                }
            }
        });
        thread.start();
    }

    private void versionCheck(){

        // Developer mode is switched off in onCreate, so this is 3600 seconds: values fetched
        // within the last hour are served from cache.
        long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0:3600;

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing new is activated, so the reads below see the last
                        // activated values or the XML defaults.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            SMM_Tool_App.toast("Not Connected Internet");
                            Log.d("MyTag", " Remote config Error : " + task.getException());
                        }

                        Crashlytics.log("Remote config | validate_version:"+mFirebaseRemoteConfig.getString("validate_version"));

                        JSONObject json_remote;
                        try {
                            // The parameter is JSON object text with a string field build_version
                            // and a boolean field required.
                            json_remote = new JSONObject(mFirebaseRemoteConfig.getString("validate_version"));

                            int buildVersion = 115001;
                            int remoteVersion = Integer.parseInt(json_remote.getString("build_version"));

                            // The && keeps required from being read unless the remote build is
                            // newer. Example: build_version "115002" with required true gives
                            // 115001 < 115002 and shows the dialog; with required false, or with
                            // "115001", the splash simply ends.
                            if(buildVersion < remoteVersion && json_remote.getBoolean("required")){
                                updateDialog();
                            }else{
                                splashEnd();
                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            splashEnd();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMM_Tool_App.detach(this);
    }

    /**
     * Finishing right after any launch keeps the splash out of the back stack, both for the main
     * screen and for the store page opened by updateDialog.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        isFinish = true;
        super.onBackPressed();
    }

    private void updateDialog(){

        AlertDialog dialog = new AlertDialog.Builder(Splash_Activity.this).create();
        dialog.setMessage(getString(R.string.msg_force_update));

        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Splash_Activity.this.finish();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: URI with this app's package name opens its listing in the installed
                // store app.
                intent.setData(Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
                Splash_Activity.this.startActivity(intent);
                Splash_Activity.this.finish();
            }
        });

        dialog.show();
    }
}
