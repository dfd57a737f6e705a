// Stand-in for Firebase Remote Config (not served). Defaults come from the XML resource; fetch
// reads a JSON object of key/values from the URL or file named by the system property
// "remote_config_source", and fails when it is unset or cannot be read.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String SOURCE_PROPERTY = "remote_config_source";
    private static final Map<Application, FirebaseRemoteConfig> sInstances = new HashMap<>();

    private final Application mApp;
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActivated = new HashMap<>();
    private volatile Map<String, String> mFetched;
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Application app) { mApp = app; }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        FirebaseRemoteConfig config = sInstances.get(app);
        if (config == null) sInstances.put(app, config = new FirebaseRemoteConfig(app));
        return config;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) { mSettings = settings; }

    /**
     * Only the settings come from this info, unlike Firebase, whose info also reports the last
     * fetch time and status.
     */
    public FirebaseRemoteConfigInfo getInfo() { return () -> mSettings; }

    public void setDefaults(int xmlResId) {
        try (XmlResourceParser parser = mApp.getResources().getXml(xmlResId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) value = parser.getText();
                else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) mDefaults.put(key, value == null ? "" : value);
                    if ("entry".equals(parser.getName())) key = value = null;
                    tag = null;
                }
            }
        } catch (Exception error) {
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * cacheExpirationSeconds and the settings are ignored: each call reads the source again on a
     * new thread, while the real fetch serves cached values younger than the given expiration.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String name = System.getProperty(SOURCE_PROPERTY);
        new Thread(() -> {
            try {
                if (name == null || name.isEmpty()) throw new IllegalStateException("no " + SOURCE_PROPERTY + " set");
                String text;
                if (name.contains("://")) {
                    try (InputStream in = new URL(name).openStream()) {
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } else {
                    text = new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
                }
                JSONObject json = new JSONObject(text);
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                mFetched = values;
                source.setResult(null);
            } catch (Exception error) {
                source.setException(error);
            }
        }).start();
        return source.getTask();
    }

    public boolean activateFetched() {
        Map<String, String> fetched = mFetched;
        if (fetched == null) return false;
        mActivated.clear();
        mActivated.putAll(fetched);
        mFetched = null;
        return true;
    }

    public String getString(String key) {
        if (mActivated.containsKey(key)) return mActivated.get(key);
        String value = mDefaults.get(key);
        return value == null ? "" : value;
    }
}
