// Stand-in for the in-house kluas_third module's WeChat share (WeChat SDK wrapper): there is no
// WeChat on this host, so every share reports that WeChat is not installed.
package apache.rio.kluas_third.wx.net;

import android.content.Context;
import android.graphics.Bitmap;

import apache.rio.kluas_third.wx.WXchatListener;

public class WxRequest {

    /** scene 0 = 微信好友, 1 = 朋友圈 */
    public static void goShare(Context context, int scene, String title, String url, String description, Bitmap thumb, WXchatListener listener) {
        listener.onFailed(new Exception("尚未安装微信！"));
    }
}
