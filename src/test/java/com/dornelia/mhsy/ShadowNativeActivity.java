// Stand-in for the start of Unity's native engine library, which android.app.NativeActivity loads
// in onCreate and which cannot load under Robolectric. Every lifecycle call behaves as Activity's.
package com.dornelia.mhsy;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.res.Configuration;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject private NativeActivity realNativeActivity;

    private ActivityReflector activity() {
        return reflector(ActivityReflector.class, realNativeActivity);
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) { activity().onCreate(savedInstanceState); }

    @Implementation
    protected void onStart() { activity().onStart(); }

    @Implementation
    protected void onResume() { activity().onResume(); }

    @Implementation
    protected void onPause() { activity().onPause(); }

    @Implementation
    protected void onStop() { activity().onStop(); }

    @Implementation
    protected void onDestroy() { activity().onDestroy(); }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) { activity().onSaveInstanceState(outState); }

    @Implementation
    protected void onConfigurationChanged(Configuration newConfig) { activity().onConfigurationChanged(newConfig); }

    @Implementation
    protected void onWindowFocusChanged(boolean hasFocus) { activity().onWindowFocusChanged(hasFocus); }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct void onCreate(Bundle savedInstanceState);
        @Direct void onStart();
        @Direct void onResume();
        @Direct void onPause();
        @Direct void onStop();
        @Direct void onDestroy();
        @Direct void onSaveInstanceState(Bundle outState);
        @Direct void onConfigurationChanged(Configuration newConfig);
        @Direct void onWindowFocusChanged(boolean hasFocus);
    }
}
