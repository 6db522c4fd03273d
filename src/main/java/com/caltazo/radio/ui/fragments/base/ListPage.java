/*
 * A fragment that shows data items in a CollapsingRecyclerView, as a linear list or as a grid with
 * an optional collapsible featured header, and lets the user filter them through a search box.
 * Data and flags are stored in fields by the factory methods or by setDataForSearchActivity.
 * onCreateView then wires the views and the search box, and onViewCreated shows or hides the
 * search bar and builds the adapter. A tap on an item resolves its Key and Val through the
 * adapter's filtered lists. It then replays the last station, asks a parent BasePage to load new
 * data, or asks a SearchActivity to play the station.
 */
package com.caltazo.radio.ui.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.BaseActivity;
import com.caltazo.radio.ui.SearchActivity;
import com.caltazo.radio.ui.adapters.RecyclerViewAdapter;
import com.caltazo.radio.ui.collapse_view.CollapsingRecyclerView;
import com.caltazo.radio.ui.collapse_view.OnScrollView;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.SizeUtils;
import com.caltazo.radio.utils.TestLog;
import com.caltazo.radio.utils.UserInfo;

import java.util.ArrayList;

public class ListPage extends Fragment {



    /**
     * Page kind, set before the view exists. It decides search bar visibility, collapsing
     * behaviour, the signed-out favorites placeholder and whether the featured header is shown.
     */
    AbstractPage.eFragType type;

    /**
     * Only read on the grid path. When true, the first vertical item is lifted out as the featured
     * header, so the vertical list must then be non-empty.
     */
    boolean showFeatureStation;

    /**
     * Picks addAdapterToRecyclerList when true and addAdapterToRecyclerListWithGrid otherwise,
     * both in onViewCreated and in setDataForSearchActivity.
     */
    boolean useLinearList;


    private FrameLayout flFeaturedClick;

    private RelativeLayout rlStationOfWeek;


    private CollapsingRecyclerView rvVert;

    /**
     * Fragment-owned lists that the factory methods and setDataForSearchActivity fill by clearing
     * and adding all elements. onViewCreated builds the adapter from them.
     */
    private ArrayList<BaseDataItemWrapper> mVertData = new ArrayList<>();
    private ArrayList<BaseDataItemWrapper> mHoriData = new ArrayList<>();

    /**
     * Created on the first build and kept afterwards; later builds hand it new data through
     * setNewData instead of replacing it.
     */
    RecyclerViewAdapter adapter;

    private EditText etSearch;
    private View etSearchSep;

    private int lastClickedPosition = -1;

    public static final String ACTIVITY_TYPE_KEY = "_activity_type_key";


    String title, subTitle;


    /**
     * One instance serves vertical rows and another the horizontal strip. Both are given to the
     * adapter when it is created.
     */
    private class onRecyclerViewClick implements View.OnClickListener {

        public boolean isVert = false;

        public onRecyclerViewClick(boolean isVert) {
            this.isVert = isVert;
        }

        @Override
        public void onClick(View view) {
            try {
                String key = "";
                String val = "";
                if (isVert) {
                    // Layout position of the tapped row inside rvVert, which includes any
                    // horizontal row the adapter puts first.
                    int pos = rvVert.getChildLayoutPosition(view);


                    // With a non-empty horizontal strip, adapter position 0 is taken by the strip,
                    // so positions shift by one. For example, layout position 3 maps to vertical
                    // item 2.
                    if (adapter.getFilteredHorizontalItems() != null && adapter.getFilteredHorizontalItems().isEmpty() == false)
                        pos -= 1;


                    try {
                        // Shows the row's loading view by walking a fixed child layout. FAVORITES,
                        // RECENT and FEATURE rows use one layout and other kinds use another. A
                        // mismatch only logs, and the click still goes through.
                        if (adapter.getmPageType() == AbstractPage.eFragType.FAVORITES || adapter.getmPageType() == AbstractPage.eFragType.RECENT || adapter.getmPageType() == AbstractPage.eFragType.FEATURE) {
                            LinearLayout baseItemLayout = (LinearLayout) view;
                            FrameLayout frameLayout = (FrameLayout) baseItemLayout.getChildAt(0);
                            View loader = frameLayout.getChildAt(1);
                            loader.setVisibility(View.VISIBLE);
                        } else {
                            View loader = ((FrameLayout) view).getChildAt(0);
                            RelativeLayout rl = (RelativeLayout) loader;
                            View v = rl.getChildAt(3);
                            v.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }


                    // Indexes the filtered list, so the index matches what the user sees while a
                    // search filter is active.
                    key = adapter.getFilteredVerticalItems().get(pos).Key;
                    val = adapter.getFilteredVerticalItems().get(pos).Val;
                }

                if (!isVert) {
                    // The adapter maps the tapped view to its index in the filtered horizontal
                    // list.
                    int pos = adapter.getHorizontalClickedPosition(view);
                    try {
                        // The loader is taken to be the second child of the tapped view's
                        // RelativeLayout parent.
                        RelativeLayout rl = (RelativeLayout) view.getParent();
                        View v = rl.getChildAt(1);
                        v.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    key = adapter.getFilteredHorizontalItems().get(pos).Key;
                    val = adapter.getFilteredHorizontalItems().get(pos).Val;
                }


                JsonResponsObj.StationInfo tmpLastPlayedStation = GlobalSettings.getInstance().loadLastPlayedStation();


                // Tapping the station that is already the last played one replays it instead of
                // loading it again. The match needs the station-by-id request key and an equal id.
                // The early return only happens when the activity is a BaseActivity; otherwise the
                // normal path below runs.
                if (!key.isEmpty() && key.equals(RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId()) && tmpLastPlayedStation != null && tmpLastPlayedStation.info != null && tmpLastPlayedStation.info.id.equals(val)) {

                    if (getActivity() instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        baseActivity.rePlayStation();
                        return;
                    }

                }


                // These two checks are independent. A BasePage parent loads the new key and value,
                // and a SearchActivity host plays the station.
                if (getParentFragment() instanceof BasePage) {
                    ((BasePage) getParentFragment()).setNewParas(key, val);
                    ((BasePage) getParentFragment()).getNewData();
                }

                if (getActivity() instanceof SearchActivity) {
                    ((SearchActivity) getActivity()).playStation(key, val);

                }


            } catch (Exception ex) {
                // Any failure, such as an index out of range after the filtered list changed, is
                // logged and the tap is dropped.
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the linear form. A new vertical LinearLayoutManager is set on every call, while the
     * adapter is reused when it already exists.
     */
    private void addAdapterToRecyclerList(AbstractPage.eFragType type, ArrayList<BaseDataItemWrapper> vert, ArrayList<BaseDataItemWrapper> hori, String title, String subTitle) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(type, vert, hori, new onRecyclerViewClick(true), new onRecyclerViewClick(false), (BaseActivity) getActivity(), title, subTitle);
        } else
            adapter.setNewData(type, vert, hori, title, subTitle);


        LinearLayoutManager linear = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        rvVert.setLayoutManager(linear);
        rvVert.setAdapter(adapter);
        TestLog.log("ListPage addAdapterToRecyclerList");
    }

    private void addAdapterToRecyclerListWithGrid(final AbstractPage.eFragType type, boolean hasfeature, final ArrayList<BaseDataItemWrapper> vertItems, ArrayList<BaseDataItemWrapper> hori, String title, String subTitle) {

        // A copy, so the feature removal and the placeholder below leave the passed list as it
        // is for the next time the view is built.
        final ArrayList<BaseDataItemWrapper> vert = new ArrayList<>(vertItems);

        // With hasfeature set, vert must be non-empty. Its first item becomes the featured header
        // and is removed from the copy.
        final BaseDataItemWrapper featureItem = hasfeature ? vert.get(0) : null;

        // Removes the header item from the copy so it is not also shown as a grid cell.
        if (hasfeature && featureItem != null)
            vert.remove(0);


        // Number of grid columns. Every cell takes one column unless the span lookup below says
        // otherwise.
        final int spanCount = GenericUtils.getInstance().getGridLayoutNumOfResultsInRow();
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount, OrientationHelper.VERTICAL, false);


        // Signed-out users on FAVORITES get an extra last row spanning all columns. The lookup
        // gives the full span to the position just before getItemCountForGridLayout(). For
        // example, with 3 columns and a count of 7, position 6 takes all 3 columns.
        if (UserInfo.getInstance().isUserSignedIn() == false && type != null && type == AbstractPage.eFragType.FAVORITES) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        int pos = adapter.getItemCountForGridLayout();
                        if (position == pos - 1)
                            return spanCount;
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    return 1;
                }
            });

            // An empty item with -1 numbers is appended to the copy as the last vertical entry,
            // which the lookup above stretches across the row.
            vert.add(new BaseDataItemWrapper("", "", "", -1, "", "", -1));


        }


        // Both branches attach the new grid manager and the adapter, so a switch from the linear
        // form back to the grid takes effect.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(type, vert, hori, new onRecyclerViewClick(true), new onRecyclerViewClick(false), (BaseActivity) getActivity(), title, subTitle);

            rvVert.setLayoutManager(manager);
            rvVert.setAdapter(adapter);
        } else {

            adapter.setNewData(type, vert, hori, title, subTitle);

            rvVert.setLayoutManager(manager);
            rvVert.setAdapter(adapter);


        }

        // The header is only shown for FEATURE pages that lifted out a feature item; every other
        // case hides it.
        if (hasfeature && featureItem != null && type != null && type == AbstractPage.eFragType.FEATURE) {
            rlStationOfWeek.setVisibility(View.VISIBLE);

            ((TextView) rlStationOfWeek.findViewById(R.id.tv_of_week_title)).setText(featureItem.title);
            ((TextView) rlStationOfWeek.findViewById(R.id.tv_of_week_title_sub)).setText(featureItem.subTitle);


            // A tap on the header sends the feature's Key and Val to the parent BasePage, just as
            // a vertical row tap does.
            flFeaturedClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String key = featureItem.Key;
                        String val = featureItem.Val;

                        if (getParentFragment() instanceof BasePage) {
                            ((BasePage) getParentFragment()).setNewParas(key, val);
                            ((BasePage) getParentFragment()).getNewData();
                        }

                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }
                }
            });


            // Registers the header as a collapsing view whose height follows scrolling. The
            // target's layout params are cast to LinearLayout.LayoutParams, so its parent must be
            // a LinearLayout.
            rvVert.addView(new OnScrollView(rlStationOfWeek, 1, 0, SizeUtils.dpToPx(150)) {
                @Override
                public boolean onCollapse(final CollapsingRecyclerView recyclerView, final View target, final int acceleration, final int dy) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
                    // The height moves by dy but never drops below getMin().
                    params.height = Math.max(params.height + dy, this.getMin());
                    target.setLayoutParams(params);
                    return true;
                }

                @Override
                public boolean onExpand(final CollapsingRecyclerView recyclerView, final View target, final int acceleration, final int dy) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
                    // The height moves by dy but never grows past getMax().
                    params.height = Math.min(params.height + dy, this.getMax());
                    target.setLayoutParams(params);
                    return true;
                }
            });
        } else
            rlStationOfWeek.setVisibility(View.GONE);
        TestLog.log("ListPage addAdapterToRecyclerListWithGrid");
    }


    /**
     * Binds views and wires the search box. It runs from onCreateView, before onViewCreated builds
     * the adapter.
     */
    private void findViewsById(View v) {
        flFeaturedClick = (FrameLayout) v.findViewById(R.id.fl_featured_click);
        rlStationOfWeek = (RelativeLayout) v.findViewById(R.id.ll_header);
        rvVert = (CollapsingRecyclerView) v.findViewById(R.id.rv_vert);

        // RECENT and FAVORITES lists take their scroll behaviour from the parent.
        if (type == AbstractPage.eFragType.RECENT || type == AbstractPage.eFragType.FAVORITES)
            rvVert.setUseParentBehvaior(true);

        // All instances share one static animation controller, built by the first caller.
        LayoutAnimationController controller = getLayoutAnimation();
        rvVert.setLayoutAnimation(controller);

        etSearch = (EditText) v.findViewById(R.id.et_search);


        // Only the search box uses this listener. Tapping it brings back the cursor hidden while
        // the box is empty.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == etSearch.getId()) {
                    etSearch.setCursorVisible(true);
                }
            }

        };

        etSearch.setOnClickListener(click);

        etSearchSep = v.findViewById(R.id.et_serach_sep);


        TextWatcher searchWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stops any filter still running before the text changes, so an older query cannot
                // finish after a newer one.
                if (adapter != null)
                    adapter.cancelFilterTask();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {


                // The cursor is shown only while there is text.
                if (editable.length() == 0) {
                    etSearch.setCursorVisible(false);
                } else {
                    etSearch.setCursorVisible(true);
                }
                if (editable.toString().contains("\n")) {
                }

                if (adapter != null) {
                    // Filtering is case-insensitive on the query side, since the text is
                    // lowercased before it reaches the adapter.
                    String txt = editable.toString().toLowerCase();
                    adapter.filterByTxt(txt, getActivity());
                }


            }
        };

        etSearch.addTextChangedListener(searchWatch);
        // Keeps the keyboard hidden and resets the box. The watcher is already attached, so
        // setText runs it, but it only filters when adapter is already set.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        etSearch.clearFocus();
        etSearch.setText("");


        // Deferred with post so the registration runs after the current view setup. It makes the
        // search box collapse with scrolling, up to 43dp tall.
        etSearch.post(new Runnable() {
            @Override
            public void run() {
                rvVert.addView(new OnScrollView(etSearch, 1, 0, SizeUtils.dpToPx(43)) {
                    @Override
                    public boolean onCollapse(final CollapsingRecyclerView recyclerView, final View target, final int acceleration, final int dy) {
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
                        params.height = Math.max(params.height + dy, this.getMin());
                        target.setLayoutParams(params);
                        return true;
                    }

                    @Override
                    public boolean onExpand(final CollapsingRecyclerView recyclerView, final View target, final int acceleration, final int dy) {
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
                        params.height = Math.min(params.height + dy, this.getMax());
                        target.setLayoutParams(params);
                        return true;
                    }
                });
            }
        });
    }


    /**
     * Static, so it is built once and reused by every ListPage for the life of the process.
     */
    private static LayoutAnimationController controller;

    private LayoutAnimationController getLayoutAnimation() {
        if (controller == null) {

            AnimationSet set = new AnimationSet(true);

            Animation animation = new AlphaAnimation(0f, 1f);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(110);
            animation.setFillAfter(true);
            set.addAnimation(animation);

            // The slide offset is a third of the fragment view's height at build time, or 0 if no
            // view exists yet. For example, a height of 900 gives a 300-pixel rise.
            int height = getView() == null ? 0 : getView().getHeight();
            animation = new TranslateAnimation(0, 0, height / 3, 0);
            animation.setInterpolator(new DecelerateInterpolator(4f));
            animation.setDuration(200);
            set.addAnimation(animation);
            // Each child starts 0.2 of the animation duration after the previous one.
            controller =
                    new LayoutAnimationController(set, 0.2f);
        }
        return controller;
    }


    /**
     * The search bar is visible by default. SEARCH, FEATURE, FAVORITES and RECENT hide it, and any
     * query left from before is cleared first.
     */
    private void handleShowSearchBar(AbstractPage.eFragType type) {

        try {


            clearSearch();
            etSearch.setVisibility(View.VISIBLE);
            etSearchSep.setVisibility(View.VISIBLE);



            if (type == AbstractPage.eFragType.SEARCH) {
                etSearch.setVisibility(View.GONE);
                etSearchSep.setVisibility(View.GONE);
            }
            if (type == AbstractPage.eFragType.FEATURE || type == AbstractPage.eFragType.FAVORITES || type == AbstractPage.eFragType.RECENT) {
                etSearch.setVisibility(View.GONE);
                etSearchSep.setVisibility(View.GONE);
            }




        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        TestLog.log("ListPage handleShowSearchBar");
    }

    /**
     * new instance with default parametres
     *
     * @return
     */
    public static ListPage newInstance() {

        // The arguments bundle stays empty; all state goes into fields directly.
        Bundle args = new Bundle();
        ListPage fragment = new ListPage();

        fragment.mVertData.clear();
        fragment.mHoriData.clear();
        // Defaults are a SEARCH page in grid form with no featured header and empty lists.
        fragment.type = AbstractPage.eFragType.SEARCH;
        fragment.showFeatureStation = false;
        fragment.useLinearList = false;
        fragment.title = "";
        fragment.subTitle = "";
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * new instance with parameters
     *
     * @return
     */
    public static ListPage newInstance(AbstractPage.eFragType type, boolean showFeatureStation, boolean useLinearList, ArrayList<BaseDataItemWrapper> vert, ArrayList<BaseDataItemWrapper> hori, String title, String subTitle) {


        // vert and hori must be non-null, because addAll is called on them. Their elements are
        // copied into the fragment's own lists.
        Bundle args = new Bundle();
        ListPage fragment = new ListPage();

        fragment.mVertData.clear();
        fragment.mVertData.addAll(vert);
        fragment.mHoriData.clear();
        fragment.mHoriData.addAll(hori);
        fragment.type = type;
        fragment.showFeatureStation = showFeatureStation;
        fragment.useLinearList = useLinearList;
        fragment.title = title;
        fragment.subTitle = subTitle;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create fragments.
     */
    public ListPage() {
    }


    public void clearSearch() {


        // Before onCreateView there is no search box, so the call does nothing.
        if (etSearch == null)
            return;



        // Posted to run on the view's message queue. It empties the box, drops focus and hides the
        // keyboard, but only while attached to an activity.
        etSearch.post(new Runnable() {



            @Override
            public void run() {
                etSearch.setText("");
                etSearch.clearFocus();
                if (getActivity() != null) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                }
            }
        });
        TestLog.log("ListPage clearSearch");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_page_layout, container, false);
        findViewsById(v);
        TestLog.log("ListPage onCreateView");
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search bar is set up before the adapter is built, using the fields stored by the
        // factory or by setDataForSearchActivity.
        handleShowSearchBar(type);

        if (useLinearList)
            addAdapterToRecyclerList(type, mVertData, mHoriData, title, subTitle);
        else
            addAdapterToRecyclerListWithGrid(type, showFeatureStation, mVertData, mHoriData, title, subTitle);
    }


    /**
     * Refreshes without removing loaders.
     */
    public void passNotifyDataSetChanged() {
        passNotifyDataSetChanged(false);
    }


    /**
     * Stores copies for a later onViewCreated. If the view already exists, the posted rebuild uses
     * the caller's lists, not the copies.
     */
    public void setDataForSearchActivity(final AbstractPage.eFragType type, final boolean showFeatureStation, final boolean useLinearList, final ArrayList<BaseDataItemWrapper> vert, final ArrayList<BaseDataItemWrapper> hori, final String title, final String subTitle) {


        mVertData.clear();
        mVertData.addAll(vert);
        mHoriData.clear();
        mHoriData.addAll(hori);
        this.type = type;
        this.showFeatureStation = showFeatureStation;
        this.useLinearList = useLinearList;
        this.title = title;
        this.subTitle = subTitle;


        // The rebuild is posted so it runs on the UI thread after the current work. The grid path
        // copies the lists, so the caller's vertical list is not changed.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (useLinearList)
                        addAdapterToRecyclerList(type, vert, hori, title, subTitle);
                    else
                        addAdapterToRecyclerListWithGrid(type, showFeatureStation, vert, hori, title, subTitle);
                }
            });
        }

    }

    /**
     * Only acts when the view exists. When clearItems is set, it also removes the adapter's
     * loaders after the refresh. A null adapter throws inside the try blocks and is only logged.
     */
    public void passNotifyDataSetChanged(boolean clearItems) {
        try {
            if (getView() != null) {


                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                if (clearItems)
                    try {
                        adapter.removeLoaders();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }


            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }


    }
}
