// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here). Nobody is signed
// in: a login ends as cancelled unless a test has called LoginManager.signInForTest.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
