// Stand-in for the Lanrevan billing SDK (a carrier/cash-card payment service that cannot be reached here).
package com.lanrevan.sdk.msisdn;

class Response {
    private final String mBody;

    Response(String body) {
        mBody = body;
    }

    String getBody() {
        return mBody;
    }
}
