/*
 * Holds the status from the upload reply; only "ok" counts as confirmed.
 */
package com.calrarex.arc.experimental;

public class StatResult {
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
