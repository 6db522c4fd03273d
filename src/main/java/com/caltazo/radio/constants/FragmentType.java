/*
 * Gives each page a fixed position, a display name and a page kind from AbstractPage.eFragType,
 * and builds three reverse-lookup maps when the enum class loads. Callers look a page up by name,
 * kind or position through the static getters. Each getter returns its live map rather than a
 * copy, so a put or remove by any caller changes lookups for all later callers.
 */
package com.caltazo.radio.constants;

import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.AbstractPage.eFragType;

import java.util.HashMap;

/**
 * 
 * Enum a wrapper for all our fragments
 *
 */
public enum FragmentType {
	
	/**
	 * The constant names do not always match the kinds they carry: LOCAL carries the LOCATION kind
	 * and LOCATION carries COUNTRIES, so a lookup by kind follows these pairings and not the
	 * names.
	 */
	LOCAL(0, "Local", AbstractPage.eFragType.LOCATION),

    GENRES(1, "Genres", AbstractPage.eFragType.GENRES),

    LOCATION(2, "Location", AbstractPage.eFragType.COUNTRIES),

    FAVORITES(3, "Favorites", AbstractPage.eFragType.FAVORITES),

    RECENTS(4, "Recents", AbstractPage.eFragType.RECENT),

    FEATURED(5, "Featured", AbstractPage.eFragType.FEATURE);
	
	static HashMap<String, FragmentType> fragmentsByName = new HashMap<>();
    static HashMap<eFragType, FragmentType> fragmentsByEFragType = new HashMap<>();
    static HashMap<Integer, FragmentType> fragmentsByPosition = new HashMap<>();

	static{
		FragmentType types[] = values();
		for(FragmentType type : types){
			fragmentsByName.put(type.getFragmentName(), type);
            fragmentsByEFragType.put(type.geteFragType(), type);
            fragmentsByPosition.put(type.position, type);
		}
	}
	
	public static HashMap<eFragType, FragmentType> getFragmentETypeByNameHM() {
        return fragmentsByEFragType;
    }
	
	public static HashMap<String, FragmentType> getFragmentTypeByNameHM() {
		return fragmentsByName;
	}
	
	public static HashMap<Integer, FragmentType> getFragmentTypeByPositionHM(){
		return fragmentsByPosition;
	}

	int position;
	
	eFragType fragType;

    String fragmentName;

    FragmentType(int position, String fragmentName, eFragType fragType){
		this.position = position;
		this.fragmentName = fragmentName;
		this.fragType = fragType;
	}

	public String getFragmentName() {
		return fragmentName;
	}

    public int getFragmentPosition() {
		return position;
	}
    
    public eFragType geteFragType() {
        return fragType;
    }

}
