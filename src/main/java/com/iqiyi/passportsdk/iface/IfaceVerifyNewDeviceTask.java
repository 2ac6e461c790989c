package com.iqiyi.passportsdk.iface;

/**
 * Reads the login answer that the new-device verification page hands back, where the user info
 * sits under data.login_userinfo.
 */
public class IfaceVerifyNewDeviceTask extends IfaceLoginVcodeTask {

    public IfaceVerifyNewDeviceTask() {
        setVerifyNewDevice(true);
    }
}
