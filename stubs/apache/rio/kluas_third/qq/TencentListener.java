// Stand-in for the in-house kluas_third module's QQ share callback (Tencent Open SDK wrapper).
package apache.rio.kluas_third.qq;

public interface TencentListener {
    void onSuccess(String result);

    void onFailed(Exception error);
}
