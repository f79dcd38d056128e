package com.velritor.vpnz.data;

/**
 * One server or push message shown by MainSSActivity; link may be empty (no "open" button).
 */
public class MsgEntity {
    public int id;
    public String title;
    public String content;
    public String link;

    public MsgEntity(int id, String title, String content, String link) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.link = link;
    }
}
