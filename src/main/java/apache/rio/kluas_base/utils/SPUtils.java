package apache.rio.kluas_base.utils;

import android.content.Context;

import com.green.mainlibrary.app.BaseApplication;

/**
 * The app's preferences, in the same file as com.green.mainlibrary.utils.SPUtils, so the token and
 * user id written once are read by every interceptor.
 */
public class SPUtils {

    public static void put(Context context, String key, Object value) {
        com.green.mainlibrary.utils.SPUtils.put(context, key, value);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return com.green.mainlibrary.utils.SPUtils.get(context, key, defaultObject);
    }

    public static String getToken() {
        return (String) get(BaseApplication.getContext(), "token", "");
    }

    public static String getUserId() {
        return (String) get(BaseApplication.getContext(), "user_id", "");
    }
}
