/*
 * Describes a mobile device by name, id, platform, version and connection state. The text fields
 * start empty and the state starts as "UNKNOWN", so getAttributes never prints null until a setter
 * stores one. getAttributes builds a multi-line summary, and printAttributes sends it to the log.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

public class mbMobileDevice {

    public String name;
    public String id;
    public String platform;
    public String version;
    public String connectionState;

    public mbMobileDevice() {
        this.name = "";
        this.id = "";
        this.platform = "";
        this.version = "";
        this.connectionState = "UNKNOWN";
    }

    public String getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    public String getDeviceID() {
        return id;
    }

    public void setDeviceID(String id) {
        this.id = id;
    }

    public String getDeviceName() {
        return name;
    }

    public void setDeviceName(String name) {
        this.name = name;
    }

    public String getDevicePlatform() {
        return platform;
    }

    public void setDevicePlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceVersion() {
        return version;
    }

    public void setDeviceVersion(String version) {
        this.version = version;
    }

    public String getAttributes() {

        StringBuilder result = new StringBuilder();
        try {

            // Each line is a label, the value and a newline, so the summary has five lines ending
            // in a newline.
            result.append("Device: " + this.getDeviceName() + "\n");
            result.append("Device-ID: " + this.getDeviceID() + "\n");
            result.append("Device-Platform: " + this.getDevicePlatform() + "\n");
            result.append("Device-Version: " + this.getDeviceVersion() + "\n");
            result.append("Connection-State: " + this.getConnectionState() + "\n");

        } catch (Exception e) {
            mbApi.logException("mbMobileDevice.getAttributes", e);
        }
        return result.toString();
    }

    /**
     * Logs the summary through mbApi and returns an empty string in every case; the text itself
     * comes only from getAttributes.
     */
    public String printAttributes() {

        try {
            mbApi.logMessage("mbMobileDevice.printAttributes", this.getAttributes());
        } catch (Exception e) {
            mbApi.logException("mbMobileDevice.printAttributes", e);
        }
        return "";
    }
}
