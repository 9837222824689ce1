// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.interfaceClass;

public interface ResultCallback {
    void onResult(int result);
}
