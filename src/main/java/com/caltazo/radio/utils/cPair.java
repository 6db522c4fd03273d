package com.caltazo.radio.utils;

/**
 * A request pair kept on a page's navigation stack: first is the request type, second its value.
 */
public class cPair {
    public String first;
    public String second;

    public cPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
