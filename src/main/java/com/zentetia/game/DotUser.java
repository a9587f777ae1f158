/*
 * Holds the device and app description sent with tracking data and renders it as a JSON template.
 * Getters and setters are plain except setDeviceModel, which decodes its input. toJsonString
 * leaves the actions object as a placeholder to be filled later.
 */
package com.zentetia.game;

import android.util.Base64;

import java.io.Serializable;

public class DotUser implements Serializable {

    private String uuid = "";

    /**
     * Defaults apply until a setter runs: platform 1, customerId -1, channel "GooglePlay", other
     * strings empty.
     */
    private int platform = 1;
    private String osVersion = "";
    private String deviceModel = "";
    private String deviceId = "";
    private int customerId = -1;
    private String configVersion = "";
    private String channel = "GooglePlay";
    private String appVersion = "";

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getPlatform() {
        return platform;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The "Android" value is stored as given; any other value is treated as Base64 text and
     * decoded with the platform default charset.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel == "Android" ? deviceModel : new String(Base64.decode(deviceModel.getBytes(), Base64.DEFAULT));
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The last argument is the literal "%s", so the output still contains a format slot inside
     * actions, e.g. uuid "a", platform 1 gives {"uuid":"a","platform":1,...,"actions":{%s}}, ready
     * for a second String.format with the actions text. String values are inserted as they are.
     */
    public String toJsonString(){
        return  String.format("{" +
                "\"uuid\":\"%s\"," +
                "\"platform\":%d," +
                "\"osVersion\":\"%s\"," +
                "\"deviceModel\":\"%s\"," +
                "\"deviceId\":\"%s\"," +
                "\"customerId\":%d," +
                "\"configVersion\":\"%s\"," +
                "\"channel\":\"%s\"," +
                "\"appVersion\":\"%s\"," +
                "\"actions\":{%s}" +
                "}", this.getUuid(), this.getPlatform(),this.getOsVersion(),this.getDeviceModel(),this.getDeviceId(),this.getCustomerId(),this.getConfigVersion(),this.getChannel(),this.getAppVersion(), "%s");
    }
}
