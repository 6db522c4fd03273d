/*
 * Declares an empty utility class with no fields or methods.
 */
package com.caltazo.radio.utils;

public class UUIDUtils {
}
