/*
 * Gives app code one shared object whose getters pass straight through to MainPackageUtil for the
 * package name, version code and channel; it keeps no state of its own, so each call reads the
 * current values there.
 */
package apache.rio.kluas_base.utils;

import com.green.mainlibrary.utils.MainPackageUtil;

/**
 * The package details, as given once at start-up to MainPackageUtil.
 */
public class PackageUtil {
    private static final PackageUtil instance = new PackageUtil();

    public static PackageUtil getInstance() {
        return instance;
    }

    public String getPackageName() {
        return MainPackageUtil.getInstance().getPackageName();
    }

    public int getVersionCode() {
        return MainPackageUtil.getInstance().getVersionCode();
    }

    public String getChannel() {
        return MainPackageUtil.getInstance().getChannel();
    }
}
