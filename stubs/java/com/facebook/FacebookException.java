// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here); see LoginManager.
package com.facebook;

public class FacebookException extends RuntimeException {
}
