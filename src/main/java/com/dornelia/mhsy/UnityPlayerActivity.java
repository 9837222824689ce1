/*
 * A subclass that adds nothing to UnityPlayerNativeActivity.
 */
package com.dornelia.mhsy;

@Deprecated
public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
