// Stand-in for the start of Unity's native engine library, which android.app.NativeActivity loads
// in onCreate and which cannot load under Robolectric: onCreate behaves as Activity's. The other
// lifecycle calls reach native methods that Robolectric already leaves empty.
package com.dornelia.mhsy;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Replaces NativeActivity in every test run with this shadow configured.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject private NativeActivity realNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // @Direct runs Activity.onCreate itself, skipping NativeActivity's, so the engine library
        // is never loaded while the Activity setup still happens.
        reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct void onCreate(Bundle savedInstanceState);
    }
}
