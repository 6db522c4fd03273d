/*
 * Adds the loading and display cycle on top of the navigation stack. onCreateView binds the
 * placeholder views and, on a new thread, runs the subclass's onViewCreated and then popStations,
 * whose getNewData starts a GetJsonFromUrlTask for the top pair. onJsonFetched either plays a
 * returned station, or clears the item lists and passes the JSON to handleFrontPageJson at the
 * root or handleDeepLinkJson deeper down. A null response shows an error placeholder that retries
 * when tapped. Subclasses fill primaryItems and secondaryItems for showListPage, and
 * notifyDatasetChanged tells the hosted ListPage to redraw them.
 */
package com.caltazo.radio.ui.fragments.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.ui.ActionBarActivity;
import com.caltazo.radio.ui.BaseActivity;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.ui.fragments.favorite.BaseFavoritePage;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.RecentsManager;
import com.caltazo.radio.utils.TestLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BasePage extends AbstractPage implements GetJsonFromUrlTask.onJsonFetchedListener {

    private static final String TAG = LogHelper.makeLogTag(BasePage.class);
    private static final Object key = new Object();
    /**
     * Captures the text before the first " Radio" in a title; getHorizontalListTitle returns that
     * group.
     */
    private static Pattern horizontalListTitlePattern = Pattern.compile("(.*?) Radio.*"); 

    /**
     * Bound to the looper of the thread that constructs the page; notifyDatasetChanged posts list
     * refreshes through it.
     */
    private final Handler notifyHandler = new Handler();

    protected ArrayList<BaseDataItemWrapper> primaryItems = new ArrayList<>();
    protected ArrayList<BaseDataItemWrapper> secondaryItems = new ArrayList<>();
    
    LinearLayout placeholderContainer;
    protected ImageView placeholderImage;
    protected TextView placeholderTitle;
    protected TextView placeholderSubTitle;
    
    /**
     * 
     * Handle the view for this PageFragment.
     * 
     */
    protected abstract void onViewCreated(View rootView);

    /**
     * Acts only when the placeholder is not already visible, and posts to the view's queue so
     * callers on any thread can use it. Title and subtitle are set only when empty, so text from
     * an earlier show stays until hidePlaceHolder clears it; the container then fades to full
     * alpha over 280 ms.
     */
    protected void showPlaceHolderContent(final int imageResId, final String title, final String subtitle) {
    	if (placeholderContainer != null && placeholderContainer.getVisibility() != View.VISIBLE) {
	    	placeholderContainer.post(new Runnable() {
	
				@Override
				public void run() {
					placeholderImage.setImageResource(imageResId);
					
					if (TextUtils.isEmpty(placeholderTitle.getText()))
						placeholderTitle.setText(title);
					
					if (TextUtils.isEmpty(placeholderSubTitle.getText()))
						placeholderSubTitle.setText(subtitle);
					
					placeholderContainer.setVisibility(View.VISIBLE);
					placeholderContainer.animate()
						.alpha(1)
						.setDuration(280)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.start();
				}
	    	});
    	}
    }
    
    /**
     * Example: "Jazz Radio Stations" gives "Jazz"; a null title or one with no " Radio" gives an
     * empty string.
     */
    protected String getHorizontalListTitle(String title) {
    	String horizontalListTitle = "";
    	if (title != null) {
	    	Matcher m = horizontalListTitlePattern.matcher(title);
			if (m.find()) {
				horizontalListTitle = m.group(1);
			}
		}
    	
    	return horizontalListTitle;
    }
    
    @Override
	public void getNewData() {
    	try {
		    if (getStack() != null) {
		        if (getStack().isEmpty() == false) {
		        	boolean isFeatureData = (getPageType() == eFragType.FEATURE) ? true : false; 
		            String first = getStack().peek().first;
		            String second = getStack().peek().second;
		
		            LogHelper.d(TAG, "getting json data of key: " + first + ", val: " + second);
		            new GetJsonFromUrlTask(this,
		                    first,
		                    second,
		                    isFeatureData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		            
		            if (first.equals("1"))
		            	getStack().pop();
		        }
		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
    public int getNextLocationHrIcon() {
    	int icon = R.drawable.map_01;
    	Random random = new Random();
    	// nextInt(13) + 1 yields 1 to 13, mapped to map_01 through map_13; e.g. 7 picks map_07.
    	int nextImage = random.nextInt(13) + 1;
    	
    	switch(nextImage) {
    	case 1: icon = R.drawable.map_01; break; 
    	case 2: icon = R.drawable.map_02; break;  
    	case 3: icon = R.drawable.map_03; break;  
    	case 4: icon = R.drawable.map_04; break;  
    	case 5: icon = R.drawable.map_05; break;  
    	case 6: icon = R.drawable.map_06; break;  
    	case 7: icon = R.drawable.map_07; break;  
    	case 8: icon = R.drawable.map_08; break;  
    	case 9: icon = R.drawable.map_09; break;  
    	case 10: icon = R.drawable.map_10; break;  
    	case 11: icon = R.drawable.map_11; break;  
    	case 12: icon = R.drawable.map_12; break;  
    	case 13: icon = R.drawable.map_13; break;  
    	}
    	
    	return icon;
	}
	
	protected void hidePlaceHolder() {
    	if (placeholderContainer != null && placeholderContainer.getVisibility() == View.VISIBLE) {
    		placeholderContainer.post(new Runnable() {
    			@Override
    			public void run() {
    				// Rechecked inside the runnable because the container may have changed after
    				// posting; clearing the image and texts lets the next show fill in fresh ones.
    				if (placeholderContainer != null && placeholderContainer.getVisibility() != View.GONE) {
    					placeholderContainer.setVisibility(View.GONE);
    					placeholderImage.setImageResource(0);
    					placeholderTitle.setText("");
    					placeholderSubTitle.setText("");
    				}
    			}
    		});
    	}
    }
	
	protected void hidePreLoader() {
		String firstPage = GlobalSettings.getInstance().loadFirstPageNameFromDevice();
		
		// Hides the activity's preloader only when this page's type is the one saved as the first
		// page, so other pages finishing do not remove it.
		if (FragmentType.getFragmentTypeByNameHM().get(firstPage).geteFragType() == pageType && getActivity() instanceof ActionBarActivity) {
			((ActionBarActivity)getActivity()).hidePreLoader();
		}
	}
	
	public void killAllItemsPreLoaderProcces(){
		// Clears showLoader on every item on a new thread; nothing here notifies the list.
		Thread killLoaders = new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogHelper.d(TAG, "killAllItemsPreLoaderProcces started");
				
				for (BaseDataItemWrapper item : primaryItems) {
					item.showLoader = false;
				}
				
				for (BaseDataItemWrapper item : secondaryItems) {
					item.showLoader = false;
				}
			}
		});
		killLoaders.start();
	}
	
    /**
     * Does nothing while the page is not visible; otherwise posts to notifyHandler, finds the
     * ListPage in fl_listpage and forwards forceRefresh, logging failures to Crashlytics.
     */
    public void notifyDatasetChanged(final boolean forceRefresh) {       
        try {
			if (isVisible()) {
			    notifyHandler.post(new Runnable() {
			
			        @Override
			        public void run() {
			            try {
			                ListPage listPage = (ListPage) getChildFragmentManager().findFragmentById(R.id.fl_listpage);
		                    if (listPage != null) {
		                    	listPage.passNotifyDataSetChanged(forceRefresh);
		                    }
		                } catch (Exception e) {
		                    Crashlytics.logException(e);
		                    e.printStackTrace();
		                }
			        }
			    });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
   
    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflater.inflate(R.layout.base_page_layout, container, false);
    	
    	placeholderContainer = (LinearLayout) rootView.findViewById(R.id.ll_placeholder_container);
    	placeholderImage = (ImageView) rootView.findViewById(R.id.iv_placeholder);
    	placeholderTitle = (TextView) rootView.findViewById(R.id.tv_placeholder_title);
    	placeholderSubTitle = (TextView) rootView.findViewById(R.id.tv_placeholder_sub_title);
    	
		pageType = getPageType();
		TestLog.log("BasePage " +getPageType()+" onCreateView");
		
		// Tapping the placeholder retries the load: it hides the placeholder, reruns onViewCreated
		// with the page's root view, and refetches through popStations.
		placeholderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeholderContainer.setVisibility(View.INVISIBLE);
                onViewCreated(rootView);
                popStations();
            }
        });
		
		// onViewCreated and the first fetch run off the UI thread, so the view is returned before
		// they finish and anything onViewCreated does to views has to be posted to the UI thread.
		Thread handleViewCreated = new Thread(new Runnable() {
			@Override
			public void run() {
				onViewCreated(rootView);
				popStations();
			}
		});
		handleViewCreated.start();
		
		return rootView;
    }

    /*
     * Json fetch
     */
    @Override
    public void onJsonFetched(JsonResponsObj result) {        
    	TestLog.log("BasePage " +getPageType()+" onJsonFetched start");

        // A null result is treated as a failed fetch and shows the error placeholder instead.
        if (result != null) {
        	hidePlaceHolder(); 
        	
        	// A response carrying station info is a play request rather than a list: the station
        	// is saved and played, DownloadTask handles recents, and list handling is skipped.
        	// Search pages always fall through to list handling.
        	if (result != null && result.stationInfo != null && getPageType() != eFragType.SEARCH){
        		GlobalSettings.getInstance().saveLastPlayedStation(result.stationInfo);
        		// A page that has left its activity meanwhile has no player to start.
        		if (getActivity() instanceof BaseActivity)
        			((BaseActivity)getActivity()).playStation(true);
        		
        		new DownloadTask(this, result).execute();
        		
        		return;
        	}
        	
            // Favorite pages keep their own items and skip both the clearing and the JSON
            // handlers.
            if (this instanceof BaseFavoritePage == false) {
                try {
                    primaryItems.clear();
                    secondaryItems.clear();

                    // A stack holding only its root entry is the front page; anything deeper is a
                    // deep link.
                    if (getStack().size() == 1) {
                        handleFrontPageJson(result);
                    } else {
                        handleDeepLinkJson(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            TestLog.log("BasePage " +getPageType()+" handleJsonResult");

            if (getActivity() != null && getActivity() instanceof MainActivity) {
				// Falls back to an empty string when the response has no title, before the toolbar
				// is told to refresh on the UI thread.
				pageTitle = result != null && !TextUtils.isEmpty(result.title) ? result.title : "";

                getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							((MainActivity) getActivity()).updateToolbarTitle();
						}
					}
				});
            }

            TestLog.log("BasePage " +getPageType()+" onJsonFetched end");
        } else {
        	showPlaceHolder();
        }
    }


    @Override
    public void onStop() {
    	super.onStop();
        notifyHandler.removeCallbacks(null);
    }
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Becoming visible forces the list to redraw.
		if (isVisibleToUser) {
			notifyDatasetChanged(true);
		}
	}
	
    protected void showPlaceHolder() {
		if (placeholderContainer != null && placeholderContainer.getVisibility() != View.VISIBLE) {
			placeholderContainer.post(new Runnable() {
				@Override
				public void run() {
					// Hides the first page's preloader first so it does not cover the error;
					// sad_face, oops and network_error are used unless texts are already set.
					hidePreLoader();
					
					placeholderImage.setImageResource(R.drawable.sad_face);
					if (TextUtils.isEmpty(placeholderTitle.getText()))
						placeholderTitle.setText(R.string.oops);
					if (TextUtils.isEmpty(placeholderSubTitle.getText()))
						placeholderSubTitle.setText(R.string.network_error);
					placeholderContainer.setVisibility(View.VISIBLE);
					placeholderContainer.animate()
							.alpha(1)
							.setDuration(280)
							.setInterpolator(new AccelerateDecelerateInterpolator())
							.start();
				}
			});
		}
    }
        
    protected void showPreLoader() {
        // Only an ActionBarActivity host shows a preloader; other hosts ignore the call.
        if (getActivity() instanceof ActionBarActivity)
            ((ActionBarActivity) getActivity()).showPreLoader();
    }
  
	@Override
	protected void showListPage(eFragType type, boolean primaryHeadline, boolean secondaryHeadline,
			final ArrayList<BaseDataItemWrapper> primaryItems, final ArrayList<BaseDataItemWrapper> secondaryItems,
			String toolbarTitle, String recentsTitle) {
		super.showListPage(type, primaryHeadline, secondaryHeadline, primaryItems, secondaryItems, toolbarTitle, recentsTitle);
	}
	
    /*
     * After finish download Json we need to put the station in recently.
     */
	private static class DownloadTask extends AsyncTask<Void, Void, Void>{
		/**
		 * The static class holds no implicit reference to the page, and the soft reference lets
		 * the page be collected while the task runs, so each use checks get() for null.
		 */
		SoftReference<BasePage> pageRef;
		JsonResponsObj result;
		
		public DownloadTask(BasePage page, JsonResponsObj result){
			pageRef = new SoftReference<>(page);
			this.result = result;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread: records the station in recents and clears the item
			// loaders.
			if (pageRef != null && pageRef.get() != null) {
				try {
					RecentsManager.getInstance().addStationToRecents(result.stationInfo);
					pageRef.get().killAllItemsPreLoaderProcces();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread; skipped when the page is gone or has no view, since the
			// placeholder views belong to it.
			if (pageRef.get() != null && pageRef.get().getView() != null ){
				pageRef.get().hidePreLoader();
				pageRef.get().hidePlaceHolder();	
			}
			
			TestLog.log("DownloadTask" +" onPostExecute");
		}
	}
}
