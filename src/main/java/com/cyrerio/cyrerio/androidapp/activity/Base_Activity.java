/*
 * Base for activities that host a single fragment passed inside the launching Intent. onCreate
 * sets the layout from getLayoutResourceId, registers the activity and binds views. It then
 * unparcels a Base_Fragment from the extra under FRAGMENT_INTENT_TAG, adds it to
 * R.id.a_sub_fl_root and makes it the back-press handler. startActivityWithFragment is the sending
 * side of that hand-off. Back presses go first to the fragment, then to the fragment back stack,
 * then to the default behaviour.
 */
package com.cyrerio.cyrerio.androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import butterknife.ButterKnife;

import com.cyrerio.smmlib.android.SMM_Tool_App;
import com.cyrerio.smmlib.core.SMMLog;
import com.cyrerio.cyrerio.androidapp.R;
import com.cyrerio.cyrerio.androidapp.fragment.Base_Fragment;
import com.cyrerio.cyrerio.androidapp.lib.Tool_App;

import java.util.Vector;

public abstract class Base_Activity extends FragmentActivity {
    /**
     * Extra key shared by startActivityWithFragment and onCreate, so both sides must see this same
     * value.
     */
    public static String FRAGMENT_INTENT_TAG = "dssfd1b1124n45fgbzqafds1g23df1gdsfsa2bkunddsf10";

    protected void log(String message) {
        SMMLog.e(getClass().getSimpleName() + "] " + message);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate");

        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView (getLayoutResourceId());

        // An activity recreated from saved state is closed instead of restored, so a fragment is
        // only ever added from a fresh Intent.
        if (savedInstanceState != null) {
            log("onCreate savedInstanceState not null");
            this.finish();
            return;
        }

        Tool_App.attach(this);

        {

            Vector<Activity> mActivityList = SMM_Tool_App.getAttachedActivity();
            for (int i=0;i<mActivityList.size();i++) log("onCreate ActivityList:" + mActivityList.size() + " activity:" + mActivityList.get(i).getClass().getName());

        }

        // Binding runs after setContentView so the annotated views already exist in the layout.
        ButterKnife.bind(this);

        if (getIntent() != null){
            Base_Fragment fragment = getIntent().getParcelableExtra(FRAGMENT_INTENT_TAG);
            if (fragment != null){
                log("onCreate fragment:" + fragment.getClass().getName());
                setBackPressForFragment(fragment);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.a_sub_fl_root, fragment);
                transaction.commit();
            }
        }
    }

    protected abstract int getLayoutResourceId();

    public void startActivityWithFragment(Class<? extends Base_Activity> activity, Base_Fragment fragment){
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        Intent intent = new Intent(getApplicationContext(), activity).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FRAGMENT_INTENT_TAG, fragment);
        startActivity(intent);
    }

    public void startSuperActivity(Intent intent){
        super.startActivity(intent);
    }

    private BackPress mBackPress;
    public void setBackPressForFragment(BackPress backPress){
        mBackPress = backPress;
    }
    @Override
    public void onBackPressed() {
        // A handler returning true consumes the press; otherwise one back-stack entry is popped,
        // and only with an empty stack does the activity take the default action.
        if (mBackPress != null){
            if (mBackPress.onBackPressed()){
                return;
            }
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMM_Tool_App.detach(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public interface BackPress{
        boolean onBackPressed();
    }
}
