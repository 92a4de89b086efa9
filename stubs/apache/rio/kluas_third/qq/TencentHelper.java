// Stand-in for the in-house kluas_third module's QQ share (Tencent Open SDK wrapper): there is no
// QQ on this host, so every share reports that QQ is not installed.
package apache.rio.kluas_third.qq;

import android.content.Context;
import android.os.Bundle;

public class TencentHelper {

    public static void toTencentShare(Context context, TencentListener listener, Bundle params) {
        listener.onFailed(new Exception("尚未安装QQ！"));
    }
}
