// Stand-in for the React Native bridge (its package needs native libraries that cannot load here).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable error);
}
