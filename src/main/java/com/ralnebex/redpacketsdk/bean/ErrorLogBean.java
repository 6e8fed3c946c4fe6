/*
 * Carries one error report as four string fields (name, url, timestamp and error message) with
 * plain getters and setters, and implements Serializable so instances can go through Java object
 * serialization.
 */
package com.ralnebex.redpacketsdk.bean;

import java.io.Serializable;

public class ErrorLogBean implements Serializable {

    private String name;
    private String url;
    /**
     * Kept as text; nothing in this class parses or checks its format.
     */
    private String timestamp;
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each field is printed between single quotes, so an unset field appears as name='null'.
        return "ErrorLogBean{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
