// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here); see LoginManager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false: no result is passed on, unlike the SDK.
                    return false;
                }
            };
        }
    }
}
