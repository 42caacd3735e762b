/*
 * Holds the five columns of one row. args1 and args2 have setters but no getters, so code outside
 * this package can set them but can read back only id, type and time.
 */
package com.calrarex.arc.experimental;

/**
 * One queued row of experimental_table, as StatDBHelper.findAll reads it.
 */
public class StatisticTable {
    int id;
    String type;
    String args1;
    String args2;
    String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setArgs1(String args1) {
        this.args1 = args1;
    }

    public void setArgs2(String args2) {
        this.args2 = args2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
