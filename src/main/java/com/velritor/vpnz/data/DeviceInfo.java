/*
 * Mutable holder for three device strings: an id, a name and a system. The constructor sets all
 * three and each has a getter and setter, with no checks or conversion.
 */
package com.velritor.vpnz.data;

public class DeviceInfo {
    private String device_ID;
    private String device_name;
    private String device_system;

    /**
     * Stores the arguments exactly as given, including null.
     */
    public DeviceInfo(String device_ID, String device_name, String device_system) {
        this.device_ID = device_ID;
        this.device_name = device_name;
        this.device_system = device_system;
    }

    public String getDevice_ID() {
        return device_ID;
    }

    public void setDevice_ID(String device_ID) {
        this.device_ID = device_ID;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_system() {
        return device_system;
    }

    public void setDevice_system(String device_system) {
        this.device_system = device_system;
    }
}
