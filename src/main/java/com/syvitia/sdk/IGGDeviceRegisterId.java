/*
 * Immutable wrapper of one guest device id; its constructor is package-private, so only classes in
 * com.syvitia.sdk can create one.
 */
package com.syvitia.sdk;

/**
 * 设备注册标识；游客设备 id 即本次安装生成并保存的 id
 */
public class IGGDeviceRegisterId {
    private final String guestDeviceId;

    IGGDeviceRegisterId(String guestDeviceId) {
        this.guestDeviceId = guestDeviceId;
    }

    public String toGuestDeviceId() {
        return guestDeviceId;
    }
}
