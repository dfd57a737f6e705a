// Stand-in for the React Native bridge (its package needs native libraries that cannot load here).
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    String getString(String key);
}
