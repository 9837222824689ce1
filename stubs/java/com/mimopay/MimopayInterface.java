// Stand-in for the Mimopay billing SDK (an Indonesian payment service that cannot be reached here).
package com.mimopay;

import java.util.ArrayList;

public abstract class MimopayInterface {
    public abstract void onReturn(String status, ArrayList<String> params);
}
