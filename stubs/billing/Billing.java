// Stand-in for the payment SDK behind the VIP purchase (no payment service can be reached here):
// every purchase answers unpaid, on the main thread.
package billing;

import android.app.Activity;

public class Billing {
    public interface Callback {
        void onResult(boolean paid, String msg);
    }

    public static void pay(Activity activity, String product, Callback callback) {
        activity.runOnUiThread(() -> callback.onResult(false, "支付服务不可用，未完成支付"));
    }
}
