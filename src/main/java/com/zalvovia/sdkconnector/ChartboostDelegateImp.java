package com.zalvovia.sdkconnector;

import com.chartboost.sdk.ChartboostDelegate;

/**
 * The delegate handed to Chartboost; the game takes the ads' default behaviour.
 */
public class ChartboostDelegateImp extends ChartboostDelegate {
}
