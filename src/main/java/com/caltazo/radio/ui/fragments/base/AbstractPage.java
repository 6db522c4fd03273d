/*
 * Keeps a per-page navigation history for the radio browsing fragments. Each page type owns a
 * Stack of cPair requests in the shared static MainActivity.netStack map, and the page reloads the
 * request on top of that stack. The navigation methods push, trim or pop that stack and then call
 * the subclass's getNewData to load whatever ends up on top. Entries whose first value is "1" are
 * treated as transient and are removed ahead of ordinary entries. The stack methods expect
 * onCreate to have put a stack into the map for this page type.
 */
package com.caltazo.radio.ui.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.cPair;

import java.util.ArrayList;
import java.util.Stack;

public abstract class AbstractPage extends Fragment {

    public enum eFragType {
        FAVORITES, COUNTRIES, LOCATION, GENRES, FEATURE, RECENT, SEARCH
    }
    
    protected String pageTitle;
    /**
     * Default only until onCreate replaces it with getPageType(); refreshPageToFirstState and
     * BasePage.hidePreLoader read this field rather than calling getPageType().
     */
    protected eFragType pageType = eFragType.LOCATION;
    /**
     * Created on the first showListPage call and then reused, with only its data replaced.
     */
    private ListPage listPage = null;

    public abstract eFragType getPageType();
    public abstract void handleDeepLinkJson(JsonResponsObj jsonResultObj);
    public abstract void handleFrontPageJson(JsonResponsObj jsonResultObj);
    public abstract String getPageTitle();

    public abstract void getNewData();
    
    /**
     * Returns false only when pair equals the current top of this page's stack in both fields, so
     * setNewParas never pushes the same request twice in a row. Any exception during the check is
     * caught and leaves the answer true.
     */
    protected boolean isNewPair(cPair pair) {
	boolean toRet = true;
	try {
	    if (MainActivity.netStack.isEmpty() == false
		    && MainActivity.netStack.get(getPageType()).isEmpty() == false
		    && MainActivity.netStack.containsKey(getPageType()) == true) {

		if (pair.first.equals(
			MainActivity.netStack.get(getPageType()).peek().first)
			&& pair.second.equals(MainActivity.netStack
				.get(getPageType()).peek().second)) {

		    toRet = false;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return toRet;
    }
    
    public Stack<cPair> getStack() {
	return MainActivity.netStack.get(getPageType());
    }
    
    /**
     * Counts entries that are not transient "1" entries; the page is the main one when at most one
     * remains, e.g. [("a","x"), ("1","y")] counts 1 and returns true.
     */
    public boolean isMainPage() {
	boolean toRet = false;
	int counter = 0;
	for (cPair item : MainActivity.netStack.get(getPageType())) {
	    if ("1".equals(item.first) == false)
		counter++;
	}
	if (counter <= 1)
	    toRet = true;
	return toRet;
    }
    
    /**
     * Drops every "1" entry on top, then one more entry if the stack held more than one before,
     * and reloads the new top. Example: [A, B, "1"] has size 3, loses "1" and then B, and A is
     * fetched; nothing is fetched if the stack ends up empty.
     */
    public void onBackPressed() {
	Stack<cPair> stack = MainActivity.netStack.get(getPageType());

	int sizeBefore = stack.size();
	if (stack.isEmpty() == false && stack.peek().first.equals("1")) {
	    while (stack.peek().first.equals("1"))
		stack.pop();
	}
	if (sizeBefore > 1)
	    stack.pop();

	if (stack.size() != 0)
	    getNewData();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	pageType = getPageType();
	
	// An existing but empty stack is replaced as well, so the page starts from a fresh stack
	// object.
	if (MainActivity.netStack.containsKey(pageType) == false || MainActivity.netStack.get(pageType).isEmpty())
	    MainActivity.netStack.put(pageType, new Stack<cPair>());
    }
    
    public void popStations() {
	int numOfPops = MainActivity.netStack.get(getPageType()).size();
	// Favorites and recents may pop every entry; other pages leave one iteration fewer.
	if (getPageType() != eFragType.FAVORITES && getPageType() != eFragType.RECENT)
	    numOfPops-- ;
	
	// Only "1" entries are popped; once an ordinary entry is on top, the remaining iterations pop
	// nothing.
	for (int i=0; i<numOfPops; i++) {
	    if (MainActivity.netStack.get(getPageType()).peek().first.equals("1"))
		MainActivity.netStack.get(getPageType()).pop() ;
	}

	getNewData();
    }
    
    public void popToFirstItem() {
	// Pops size-1 entries, leaving only the root request; on an empty stack the count is -1 and
	// the loop does not run.
	int amount = MainActivity.netStack.get(getPageType()).size()-1;
	for (int i=0; i<amount; i++) 
	    MainActivity.netStack.get(getPageType()).pop() ;
	
	// Fetch data
	getNewData();
    }
    
    public void refreshPageToFirstState() {
	try {
	    // Only country, genre and location pages reset; a stack already at its root returns
	    // without reloading.
	    if (pageType == eFragType.COUNTRIES || pageType == eFragType.GENRES
		    || pageType == eFragType.LOCATION) {
		Stack<cPair> stack = getStack();
		if (stack.size() == 1) return;
		if (stack.isEmpty() == false)
		    while (stack.size() > 1)
			stack.pop();
		getNewData();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    public void resfreshPageCacheIfRequired() {
	Stack<cPair> stack = getStack();
	// Reloads the root page only when CacheManager no longer holds JSON for its pair; deeper pages
	// are left alone.
	if (stack != null && stack.size() == 1) {
	    if (CacheManager.getInstance().getCachedJsonData(
		    stack.peek().first, stack.peek().second) == null)
		getNewData();
	}
    }
    
    public void setNewParas(String first, String second) {
	// Create a new cPair
	cPair cpair = new cPair(first, second);
	if (isNewPair(cpair))
	    MainActivity.netStack.get(getPageType()).push(cpair);
    }
    
    protected void showListPage(eFragType type, boolean primaryHeadline, boolean secondaryHeadline, ArrayList<BaseDataItemWrapper> primaryItems,
            ArrayList<BaseDataItemWrapper> secondaryItems, String toolbarTitle, String recentsTitle) {

        if (listPage == null) {
            listPage = ListPage.newInstance(type, primaryHeadline, secondaryHeadline, primaryItems, secondaryItems, toolbarTitle, recentsTitle);
        } else {
            listPage.setDataForSearchActivity(type, primaryHeadline, secondaryHeadline, primaryItems, secondaryItems, toolbarTitle, recentsTitle);
        }

        // Replaces whatever is in fl_listpage with the reused ListPage; a failed commit is printed
        // and reported to Crashlytics instead of being thrown.
        try {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.fl_listpage, listPage).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        getStack().size();
    }

}
