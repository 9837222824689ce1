// Stand-in for the Facebook SDK (a sign-in service that cannot be reached here); see LoginManager.
package com.facebook;

public class Profile {
    private static Profile sCurrent;
    private final String mName;

    public Profile(String name) {
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }
}
