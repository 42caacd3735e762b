/*
 * A mutable bean for one stats event. Each of its ten package-private fields has a matching getter
 * and setter, and Jackson's getter-based serialisation writes every field under its property name.
 */
package com.calrarex.arc.experimental;

/**
 * One event as posted to the stats server. Jackson writes it as JSON through its getters.
 */
public class StatRequest {
    /**
     * Fields that are never set are written with their defaults: null for the strings, 0 for the
     * numbers and false for debug.
     */
    String uid;
    int id;
    String deviceId;
    String version;
    boolean debug;
    String event;
    String mac;
    long time;
    int ad;
    int countType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Jackson reads an is-prefixed boolean getter as a property, so this field is written under
     * the JSON name "debug".
     */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAd() {
        return ad;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public int getCountType() {
        return countType;
    }

    public void setCountType(int countType) {
        this.countType = countType;
    }
}
