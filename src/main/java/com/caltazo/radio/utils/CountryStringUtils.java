/*
 * Loads the asset file lang_map once into a static map from two-letter lower-case codes to
 * upper-case names, and looks names up by code through the singleton.
 */
package com.caltazo.radio.utils;

import com.caltazo.radio.App;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CountryStringUtils {

	private static CountryStringUtils instance;
	private static final HashMap<String, String> langsHashMap = new HashMap<String, String>();

	public static CountryStringUtils getInstance() {
		if (instance == null) {
			instance = new CountryStringUtils();
			initializeInstanceList();
		}

		return instance;
	}

	private static void initializeInstanceList() {

		langsHashMap.clear();
		App.getInstance().getAssets();
		try {

			StringBuffer langsStringBuffer = new StringBuffer(0);
		       InputStream inputStream = App.getInstance().getAssets().open("lang_map");
		       BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		       String data = null;
		       while ((data = reader.readLine()) != null) {
		    	   langsStringBuffer.append(data);
		    	   langsStringBuffer.append("#");
		       }
		       // Lines are joined with '#' and split again, so a '#' inside a line also splits
		       // that line.
		       String [] langsArr = langsStringBuffer.toString().split("#");
		       for (String cName : langsArr) {
					// The key is the first two characters, lower-cased; the value is everything
					// from index 5 on, upper-cased. A piece shorter than 5 characters throws, and
					// the catch then leaves every later line unloaded.
					langsHashMap.put(cName.substring(0, 2).toLowerCase(), cName.substring(5, cName.length()).toUpperCase());
				}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The lookup is case-sensitive, so only lower-case codes match. It returns the name
	 * lower-cased, or an empty string for an unknown code.
	 */
	public String converTwoDigitToFullName(String twoDigitLang) {
		String fullLang = langsHashMap.get(twoDigitLang);
		if (fullLang != null) {
			return fullLang.toLowerCase();
		}

		return "";
	}

}
