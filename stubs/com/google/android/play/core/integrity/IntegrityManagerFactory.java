// Stand-in for Play Integrity (a Google service reached through the Play Store app, absent here).
// Tokens are made from the request's own values: project number and request hash.
package com.google.android.play.core.integrity;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class IntegrityManagerFactory {
    public static StandardIntegrityManager createStandard(Context context) {
        return prepare -> Tasks.forResult(request -> {
            String text = prepare.cloudProjectNumber + ":" + request.requestHash;
            String token = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return Tasks.forResult(() -> token);
        });
    }
}
