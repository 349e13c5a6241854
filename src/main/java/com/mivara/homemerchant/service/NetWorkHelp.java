/*
 * Three connection states a caller can report: OFF, WIFI and MOBLE.
 */
package com.mivara.homemerchant.service;

/**
 * 网络状态
 */
public class NetWorkHelp {

    public enum NetworkType {
        OFF, WIFI, MOBLE
    }
}
