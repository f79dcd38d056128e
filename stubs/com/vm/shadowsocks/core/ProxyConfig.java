/*
 * Stand-in for the shadowsocks VPN library's ProxyConfig: only the global-mode flag the app sets.
 */
package com.vm.shadowsocks.core;

public class ProxyConfig {
    public static final ProxyConfig Instance = new ProxyConfig();

    public boolean globalMode = false;
}
