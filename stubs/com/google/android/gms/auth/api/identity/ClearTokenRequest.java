// Stand-in for Google Play services' ClearTokenRequest: the token to revoke.
package com.google.android.gms.auth.api.identity;

public final class ClearTokenRequest {
    /**
     * Kept without the public getToken accessor that Play services' class offers.
     */
    final String token;

    private ClearTokenRequest(String token) {
        this.token = token;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String token;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public ClearTokenRequest build() {
            return new ClearTokenRequest(token);
        }
    }
}
