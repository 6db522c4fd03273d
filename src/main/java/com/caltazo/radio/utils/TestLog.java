/*
 * Accepts a log message and discards it, since log has an empty body.
 */
package com.caltazo.radio.utils;

public class TestLog {

    public static void log(String msg) {
    }

}
