/*
 * Plain bean holding the device name and push token that MessageWebServiceClient posts as JSON
 * through its getters. DeviceName lists the platform constants a caller picks the name from.
 */
package org.dradetix.consumerlauncher.notification.push;

public class RegisterDeviceModel {
    private String deviceName;
    private String deviceToken;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public enum DeviceName {
        ANDROID("Android"), IOS("IOS");

        private String value;

        DeviceName(String value) {
            this.value = value;
        }
    }
}
