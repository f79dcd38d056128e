/*
 * Holds one gif_info row's five text columns, without its id. GifManager reads and writes these
 * fields column for column.
 */
package com.velritor.vpnz.data;

public class GifInfo {
    public String name;
    public String code;
    public String link;
    public String path;
    public String state;

    public GifInfo(String name, String code, String link, String path, String state) {
        this.name = name;
        this.code = code;
        this.link = link;
        this.path = path;
        this.state = state;
    }
}
