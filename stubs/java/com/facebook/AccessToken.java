// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here); see LoginManager.
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String mUserId;

    /**
     * Carries only a user ID, unlike the SDK's token.
     */
    public AccessToken(String userId) {
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getUserId() {
        return mUserId;
    }
}
