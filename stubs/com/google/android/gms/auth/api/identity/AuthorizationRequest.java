// Stand-in for Google Play services' AuthorizationRequest: the scopes asked for.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class AuthorizationRequest {
    /**
     * Held without the public getRequestedScopes accessor that Play services offers.
     */
    final List<Scope> scopes;

    private AuthorizationRequest(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<>();

        public Builder setRequestedScopes(List<Scope> requested) {
            scopes.clear();
            scopes.addAll(requested);
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(new ArrayList<>(scopes));
        }
    }
}
