// Stand-in for Play Integrity (a Google service reached through the Play Store app, absent here).
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public interface StandardIntegrityManager {
    Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request);

    /**
     * An interface here so tests can give it as a lambda; in the Play library the provider and
     * token types are abstract classes.
     */
    interface StandardIntegrityTokenProvider {
        Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
    }

    interface StandardIntegrityToken {
        String token();
    }

    class PrepareIntegrityTokenRequest {
        public final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) { this.cloudProjectNumber = cloudProjectNumber; }

        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long number) {
                cloudProjectNumber = number;
                return this;
            }

            public PrepareIntegrityTokenRequest build() { return new PrepareIntegrityTokenRequest(cloudProjectNumber); }
        }
    }

    class StandardIntegrityTokenRequest {
        public final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) { this.requestHash = requestHash; }

        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private String requestHash;

            public Builder setRequestHash(String hash) {
                requestHash = hash;
                return this;
            }

            public StandardIntegrityTokenRequest build() { return new StandardIntegrityTokenRequest(requestHash); }
        }
    }
}
