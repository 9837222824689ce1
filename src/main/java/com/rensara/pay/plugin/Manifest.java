/*
 * Declares one public string constant inside a nested permission class.
 */
package com.rensara.pay.plugin;

public final class Manifest {
    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION_GAMEFG="com.rensara.pay.plugin.PAYMENT_BROADCAST_PERMISSION_GAMEFG";
    }
}
