// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here). Nobody is signed
// in: a login ends as cancelled unless a test has called LoginManager.signInForTest.
package com.facebook;

public class AccessToken {
    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
