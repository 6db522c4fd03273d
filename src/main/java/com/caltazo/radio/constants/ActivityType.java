package com.caltazo.radio.constants;

/**
 * Defines an enumeration for activity type
 * 
 *
 */
public enum ActivityType {
	
	/**
	 * Main activity views
	 */
	MAIN_ACTIVITY,
	/**
	 * Full player activity views
	 */
	FULL_PLAYER_ACTIVITY,
	/**
	 * Search activity views
	 */
	SEARCH_ACTIVITY,
	/**
	 * Account activity views
	 */
	ACCOUNT_ACTIVITY,
	/**
	 * Settings activity views
	 */
	SETTING_ACTIVITY;
	

}
