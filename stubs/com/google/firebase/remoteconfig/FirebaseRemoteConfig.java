/*
 * Stand-in for Firebase Remote Config, which no registry serves here: only the members the app
 * calls. Values come from the defaults file; there is no Remote Config server, so a fetch fails
 * unless a test has handed in the server's values with setFetchedValuesForTest, and then it
 * activates those.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();
    private Map<String, String> mFetched;

    private FirebaseRemoteConfig(Context context) {
        mContext = context;
    }

    /**
     * One instance for the default FirebaseApp's application.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Test hook: starts afresh, with a server that answers these values from now on (null: none).
     */
    public static synchronized void setFetchedValuesForTest(Map<String, String> values) {
        sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        sInstance.mFetched = values == null ? null : new HashMap<>(values);
    }

    /**
     * Reads a defaults file of entry elements, each with a key and a value.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = mContext.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            mDefaults.clear();
            mDefaults.putAll(defaults);
        }
        return Tasks.forResult(null);
    }

    /**
     * Activates the server's values; the result tells whether the active values changed.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        if (mFetched == null) {
            return Tasks.forException(new IOException("No Remote Config server to fetch from"));
        }
        boolean changed = !mFetched.equals(mActive);
        mActive.clear();
        mActive.putAll(mFetched);
        return Tasks.forResult(changed);
    }

    /**
     * The active value, else the default, else an empty string.
     */
    public synchronized String getString(String key) {
        String value = mActive.containsKey(key) ? mActive.get(key) : mDefaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true in this stub. The real library also takes values
        // such as "1", "yes" and "on".
        return Boolean.parseBoolean(getString(key).trim());
    }
}
