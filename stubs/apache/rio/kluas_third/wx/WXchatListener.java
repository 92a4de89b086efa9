// Stand-in for the in-house kluas_third module's WeChat callback (WeChat SDK wrapper).
package apache.rio.kluas_third.wx;

public class WXchatListener {
    public void onSuccess(String result) {
    }

    public void onFailed(Exception error) {
    }
}
