// Stand-in for the React Native bridge (its package needs native libraries that cannot load here).
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap() {
            private final HashMap<String, String> mValues = new HashMap<>();

            @Override
            public void putString(String key, String value) { mValues.put(key, value); }

            @Override
            public String getString(String key) { return mValues.get(key); }

            @Override
            public String toString() { return mValues.toString(); }
        };
    }
}
