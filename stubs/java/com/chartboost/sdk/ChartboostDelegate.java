// Stand-in for the Chartboost ads SDK's delegate type.
package com.chartboost.sdk;

/**
 * Has none of Chartboost's callback methods, so no override can ever be called.
 */
public abstract class ChartboostDelegate {
}
