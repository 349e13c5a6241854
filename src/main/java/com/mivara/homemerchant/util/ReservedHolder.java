/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivara.homemerchant.util;

public class ReservedHolder {
}
