/*
 * Empty serializable type with no fields or behavior.
 */
package com.caltazo.radio.model;

import java.io.Serializable;

public class User implements Serializable {

}
