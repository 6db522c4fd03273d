/*
 * Gson-mapped user account response: a status code and messages, plus profile fields each bound to
 * its JSON key by SerializedName.
 */
package com.caltazo.radio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserJsonRespons implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("StatusCode")
    public int statusCode;

    @SerializedName("StatusMsgs")
    public ArrayList<String> statusMsgs;

    @SerializedName("name")
    public String name;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("type")
    public String type;

    @SerializedName("email")
    public String email;

    @SerializedName("emails_type")
    public String emails_type;

    @SerializedName("birthYear")
    public String birthYear;

    @SerializedName("gender")
    public String gender;

    /**
     * Named pass in Java but read from and written to the JSON key "password".
     */
    @SerializedName("password")
    public String pass;
    
    /**
     * Blanks all eight string profile fields to "" and leaves statusCode and statusMsgs unchanged.
     */
    public void reset(){
    	name = "";
    	user_id = "";
    	email = "";
    	birthYear = "";
    	gender = "";
		emails_type = "";
		type = "";
		pass = "";
    }
}
