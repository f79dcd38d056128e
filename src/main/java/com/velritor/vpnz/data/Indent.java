/*
 * Plain holder for three int fields and two String fields. The constructor sets all five, and the
 * class has no behaviour beyond storing them.
 */
package com.velritor.vpnz.data;

public class Indent {
    public String remark;
    public int flow;
    public String subject;
    public int amount;
    public int rmb;

    public Indent(String remark, int flow, String subject, int amount, int rmb) {
        this.remark = remark;
        this.flow = flow;
        this.subject = subject;
        this.amount = amount;
        this.rmb = rmb;
    }
}
