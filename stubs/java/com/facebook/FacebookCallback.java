// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here); see LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
