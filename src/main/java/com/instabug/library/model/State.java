package com.instabug.library.model;

/** The SDK's state at the time of a report. */
public class State {
    private String instabugLog;

    /** The SDK's own logs of the report's span, oldest first. */
    public String getInstabugLog() {
        return instabugLog;
    }

    public void setInstabugLog(String instabugLog) {
        this.instabugLog = instabugLog;
    }
}
