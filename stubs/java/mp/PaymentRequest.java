// Stand-in for the Fortumo mobile payments SDK's payment request.
package mp;

public class PaymentRequest {
    String serviceId;
    String displayString;
    String productName;
    int type;

    public static class PaymentRequestBuilder {
        private final PaymentRequest mRequest = new PaymentRequest();

        public void setService(String serviceId, String inAppSecret) {
            mRequest.serviceId = serviceId;
        }

        public void setDisplayString(String displayString) {
            mRequest.displayString = displayString;
        }

        public void setProductName(String productName) {
            mRequest.productName = productName;
        }

        public void setType(int type) {
            mRequest.type = type;
        }

        public PaymentRequest build() {
            return mRequest;
        }
    }
}
