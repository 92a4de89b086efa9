/*
 * Common request fields with setters only. Nothing in this class reads them, so their values leave
 * it only by serialising the private fields.
 */
package com.solverio.spbj.bean.request;

/**
 * 请求公共参数：渠道、设备、包名、版本与 token
 */
public class BaseRequestBean {
    private String channel;
    private String deviceId;
    private int deviceType;
    private String packageName;
    private String version;
    /**
     * An int flag, not a boolean; the values it takes are set by callers.
     */
    private int withoutToken;
    /**
     * Filled by the caller; nothing here keeps it in step with withoutToken.
     */
    private String token;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWithoutToken(int withoutToken) {
        this.withoutToken = withoutToken;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
