package com.mivara.homemerchant.data;

/**
 * House record held by the progress-report screen, which reads none of its fields.
 */
public class MyHouseData {
}
