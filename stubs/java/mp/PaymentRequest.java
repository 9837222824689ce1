// Stand-in for the Fortumo mobile payments SDK's payment request. Nothing can be billed here, so
// the request keeps none of what it is given.
package mp;

public class PaymentRequest {
    public static class PaymentRequestBuilder {
        public void setService(String serviceId, String inAppSecret) {
        }

        public void setDisplayString(String displayString) {
        }

        public void setProductName(String productName) {
        }

        public void setType(int type) {
        }

        public PaymentRequest build() {
            return new PaymentRequest();
        }
    }
}
