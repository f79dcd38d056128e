/*
 * Plain holder for one app row: every field is set and read through its own accessor, with no
 * checks or derived values. The package name is the one field with only a setter.
 */
package com.velritor.vpnz.data;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the traffic list: icon, label, bytes received/sent, check state.
 */
public class ApplicationBean {
    private String name;
    private Drawable icon;
    /**
     * Received total. It is kept as set, with no unit conversion or reset here.
     */
    private long rx;
    private long tx;
    /**
     * Whether the row is ticked. It defaults to false until setCheck is called.
     */
    private boolean check;
    private String packname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getRx() {
        return rx;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public long getTx() {
        return tx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }
}
