/*
 * Base for fragments that can be handed between activities as a Parcelable. A subclass inflates
 * its layout with setRoot inside its own onCreateView, then calls this onCreateView, which binds
 * views to mRoot and runs initLayout. Parceling stores the concrete class followed by selected
 * field values. CREATOR rebuilds an instance through the public no-argument constructor and reads
 * those values back in the same field order.
 */
package com.cyrerio.cyrerio.androidapp.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyrerio.smmlib.core.SMMLog;
import com.cyrerio.cyrerio.androidapp.activity.Base_Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Base_Fragment extends Fragment implements Parcelable, Base_Activity.BackPress {

    protected View mRoot;
    private Unbinder mUnbinder;

    protected void log(String message) {
        SMMLog.e(getClass().getSimpleName() + "] " + message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // mRoot must be set by setRoot first; any failure here is logged and swallowed, and
            // mRoot is returned as is.
            mUnbinder = ButterKnife.bind(this, mRoot);
            initLayout();
        } catch (Throwable error) {
            SMMLog.e(error);
        }
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null){
            mUnbinder.unbind();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop  ");
    }
    @Override
    public void onStart() {
        super.onStart();
        log("onStart");
    }

    protected void setRoot(int layoutId, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        mRoot = inflater.inflate(layoutId, container, false);
    }

    abstract protected void initLayout();

    /**
     * Returns null when the fragment is detached or hosted by an activity that is not a
     * Base_Activity.
     */
    public Base_Activity getBase_Activity() {
        if (getActivity() instanceof Base_Activity){
            return (Base_Activity) getActivity();
        }

        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The class goes first so CREATOR knows which subclass to construct.
        parcel.writeValue(getClass());
        log("writeToParcel() called with: parcel = [" + parcel + "], i = [" + flags + "]");
        // Only fields declared by the concrete class itself are visited, not inherited ones. A
        // field is written when it is neither final, static, transient nor volatile and its name
        // starts with "a". Example: Webview_Fragment's fields all start with "m", so its parcel
        // holds only the class and the rebuilt fragment keeps its field defaults.
        for (Field field : getClass().getDeclaredFields()) {
            field.setAccessible(true);
            try {
                if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isAbstract(field.getModifiers())
                        || Modifier.isInterface(field.getModifiers())
                        || Modifier.isStrict(field.getModifiers())
                        || Modifier.isSynchronized(field.getModifiers())
                        || Modifier.isTransient(field.getModifiers())
                        || Modifier.isVolatile(field.getModifiers())) {
                    continue;
                }
                if (field.getName().startsWith("a")) {
                    log("createFromParcel: name:" + field.getName());
                    parcel.writeValue(field.get(this));
                }

            }catch (Exception error){
            }
        }
    }

    public static final Parcelable.Creator<Base_Fragment> CREATOR = new Parcelable.Creator<Base_Fragment>() {
        public Base_Fragment createFromParcel(Parcel parcel) {

            Class type = (Class)parcel.readValue(null);

            try{
                // getConstructor finds only a public no-argument constructor; a subclass without
                // one fails and is rethrown below as IllegalArgumentException.
                Constructor ct = type.getConstructor();
                ct.setAccessible(true);
                Base_Fragment fragment = (Base_Fragment) ct.newInstance();
                // The filter repeats writeToParcel's exactly, so each read lands on the field
                // whose value was written at the same position.
                for (Field field : fragment.getClass().getDeclaredFields()){
                    field.setAccessible(true);

                    if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())){
                        continue;
                    }

                    if (Modifier.isAbstract(field.getModifiers())
                            || Modifier.isInterface(field.getModifiers())
                            || Modifier.isStrict(field.getModifiers())
                            || Modifier.isSynchronized(field.getModifiers())
                            || Modifier.isTransient(field.getModifiers())
                            || Modifier.isVolatile(field.getModifiers())){
                        continue;
                    }

                    if (field.getName().startsWith("a")){
                        field.set(fragment, parcel.readValue(null));
                    }
                }
                return fragment;
            }catch (Exception error){
                throw new IllegalArgumentException(error);
            }
        }

        public Base_Fragment[] newArray(int i) {
            return new Base_Fragment[i];
        }
    };
}
