// Stand-in for Google Play services' AuthorizationClient, a plain local stand-in: no account or
// server. It grants no scope until a consent result approves it (a result intent whose
// EXTRA_APPROVED is true), then issues a fresh random token per grant; clearToken succeeds only for
// a token it issued and not yet cleared.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public final class AuthorizationClient {
    /** The consent screen's action; its result intent carries EXTRA_APPROVED. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.api.identity.CONSENT";
    public static final String EXTRA_APPROVED = "approved";

    private static final Set<String> grantedScopes = new HashSet<>();
    private static final Set<String> askedScopes = new HashSet<>();
    private static final Set<String> issuedTokens = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();

    private final Context context;

    AuthorizationClient(Context context) {
        this.context = context;
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        synchronized (AuthorizationClient.class) {
            Set<String> missing = new HashSet<>();
            for (Scope scope : request.scopes) {
                if (!grantedScopes.contains(scope.getScopeUri())) missing.add(scope.getScopeUri());
            }
            if (missing.isEmpty()) {
                return Task.forResult(new AuthorizationResult(issueToken(), null));
            }
            askedScopes.addAll(missing);
            Intent consent = new Intent(ACTION_CONSENT).setPackage(context.getPackageName());
            PendingIntent pending = PendingIntent.getActivity(context, 0, consent, PendingIntent.FLAG_IMMUTABLE);
            return Task.forResult(new AuthorizationResult(null, pending));
        }
    }

    /** Reads the consent screen's result; an approval grants the scopes asked for. */
    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws Exception {
        synchronized (AuthorizationClient.class) {
            if (!data.getBooleanExtra(EXTRA_APPROVED, false)) {
                throw new Exception("Consent was not given.");
            }
            grantedScopes.addAll(askedScopes);
            askedScopes.clear();
            return new AuthorizationResult(issueToken(), null);
        }
    }

    public Task<Void> clearToken(ClearTokenRequest request) {
        synchronized (AuthorizationClient.class) {
            if (issuedTokens.remove(request.token)) {
                return Task.forResult(null);
            }
            return Task.forException(new Exception("Unknown token."));
        }
    }

    private static String issueToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("ya29.");
        for (byte b : bytes) token.append(String.format("%02x", b));
        issuedTokens.add(token.toString());
        return token.toString();
    }
}
