// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here). Nobody is signed
// in: a login ends as cancelled unless a test has called LoginManager.signInForTest. As the SDK
// does, it keeps the signed-in user across starts.
package com.facebook;

public class FacebookException extends RuntimeException {
}
