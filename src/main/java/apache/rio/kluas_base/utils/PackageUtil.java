package apache.rio.kluas_base.utils;

/**
 * The package details given at start-up.
 */
public class PackageUtil {
    private static final PackageUtil instance = new PackageUtil();
    private String packageName;
    private String versionName;
    private int versionCode;
    private String channel;

    public static PackageUtil getInstance() {
        return instance;
    }

    public void init(String packageName, String versionName, int versionCode, String channel) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }
}
