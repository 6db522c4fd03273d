/*
 * Feeds a RecyclerView with one optional nested horizontal row followed by the vertical items held
 * in BaseAdapter's filtered lists. getItemCount and getItemViewType reserve adapter position 0 for
 * that row whenever filteredHorizontalItems has items, and onBindViewHolder subtracts one from the
 * position to index the vertical list. The page type in mPageType picks between card-style holders
 * for favorites, recent and feature pages and plain station rows for the rest, and it also picks
 * which ImageLoaderMgr call draws each picture. Spinners follow per-item showLoader flags that
 * handleHoriClick and handleVertClick set and removeLoaders clears. None of those methods, nor
 * setNewData, calls notifyDataSetChanged, so the caller must notify the adapter before the rows
 * change.
 */
package com.caltazo.radio.ui.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.BaseActivity;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.ui.fragments.base.AbstractPage.eFragType;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.ImageLoaderMgr;
import com.caltazo.radio.utils.TYFragmentsUtils;
import com.caltazo.radio.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewAdapter extends BaseAdapter {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; they only
     * need to differ from one another.
     */
    private final static int HORIZONTAL_LIST_TYPE = 90;
    private final static int REGULAR_LIST_TYPE = 60;
    private final static int LIST_TYPE_EMPTY = 120;
    private final static int GRID_LIST_TYPE = 30;

    /**
     * Inner RecyclerView of the most recently bound horizontal row, kept so
     * getHorizontalClickedPosition can map a clicked view to its position; it stays null until
     * that row is first bound.
     */
    private RecyclerView rvHoriPointer;
    /**
     * Header texts for the horizontal row; the header block is shown only when both are non-empty.
     */
    private String horiTitle;
    private String horiSubTitle;
    /**
     * May be null, in which case onCreateViewHolder falls through to the plain station row layout.
     */
    private eFragType mPageType;


    /**
     * Activity used as the Context for inflating layouts, tinting spinners, looking up the media
     * controller and refreshing fragments.
     */
    private BaseActivity actRef;

    public RecyclerViewAdapter(eFragType pageType, ArrayList<BaseDataItemWrapper> newVerticalItems,
                               ArrayList<BaseDataItemWrapper> newHorizontalItems, View.OnClickListener horiClickListener, View.OnClickListener vertClickListener,
                               BaseActivity actRef, String horiTitle, String horiSubTitle) {
        super(newVerticalItems, newHorizontalItems, horiClickListener, vertClickListener, actRef);
        mPageType = pageType;
        this.actRef = actRef;
        this.horiTitle = horiTitle;
        this.horiSubTitle = horiSubTitle;
        // Stable ids are on, but getItemId returns the position itself, so an item's id changes
        // when items before it are added or removed.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Asks for confirmation before removing a station from favorites. On OK it re-reads the stored
     * favorites, removes the station at the holder's current adapter position from FavManager and
     * from the filtered list, refreshes the controls and favorites fragments, then redraws the
     * list. The position is read when OK is pressed, not when the icon was tapped.
     */
    private void handleClickOnFavoriteStationIconOnFavoritesPage(final View v, final FavoriteViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        // The dialog title is formatted with the station title currently shown in the card.
        builder.setTitle(v.getContext().getString(R.string.remove_station_from_favorites_dialog_msg, holder.tvTitle.getText()));
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(v.getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    HashMap<String, JsonResponsObj.StationInfo> favStations = GlobalSettings.getInstance().loadFavoriteFromDevice();
                    String stationID = filteredVerticalItems.get(holder.getAdapterPosition()).Val;

                    // Data changes only if storage still holds the station, so a second
                    // confirmation for a station that is already removed alters no list.
                    if (favStations.containsKey(stationID)) {
                        holder.icon.setImageResource(R.drawable.favorites_bottommenu);
                        FavManager.getInstance().removeStationFromFavorites(stationID);
                        filteredVerticalItems.remove(holder.getAdapterPosition());
                    }
                    // The fragment refreshes run even when nothing was removed, so the player
                    // controls' favorite icon matches storage either way.
                    if (actRef != null) {
                        TYFragmentsUtils.getInstance().updateControlsFragmentFavoriteImage(actRef);
                        TYFragmentsUtils.getInstance().refreshFavoritesFragmentData(actRef, false);
                    }

                    // Redraws every row, because every item after the removed one has moved down
                    // one position.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(v.getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds the nested horizontal row. It remembers the row's RecyclerView for click lookup,
     * toggles the header and list visibility, and creates the inner adapter only once per holder;
     * after that it just notifies the adapter, so a reused holder keeps its layout manager.
     */
    public void handleHorizontalList(HorizontalViewHolder holder) {
        rvHoriPointer = holder.recyclerView;
        // Both texts are required: for example, a title with an empty subtitle hides the whole
        // header block.
        boolean renderHeaders = !TextUtils.isEmpty(horiTitle) &&
                !TextUtils.isEmpty(horiSubTitle);

        int headersVisibility = renderHeaders ? View.VISIBLE : View.GONE;
        holder.headersContainer.setVisibility(headersVisibility);

        try {
            //Set the Title
            holder.titleView.setText(horiTitle);
            holder.subTitleView.setText(horiSubTitle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        boolean renderList = (filteredHorizontalItems != null && !filteredHorizontalItems.isEmpty());

        int listVisibility = renderList ? View.VISIBLE : View.GONE;
        holder.recyclerView.setVisibility(listVisibility);

        if (renderList) {
            if (holder.adapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(actRef, LinearLayoutManager.HORIZONTAL, false);
                holder.recyclerView.setLayoutManager(layoutManager);
                holder.adapter = new HorizontalRecyclerViewAdapter();
                holder.recyclerView.setAdapter(holder.adapter);
            } else {
                holder.adapter.notifyDataSetChanged();
            }
            // Reapplies the latest scroll delta that the holder's scroll listener recorded.
            holder.recyclerView.scrollBy(holder.scrollOffset, 0);
        }
    }

    /**
     * Walks up from the clicked view until it reaches the view whose parent is a RecyclerView,
     * that is, the tile root, then asks the stored row RecyclerView for that child's adapter
     * position. The result indexes filteredHorizontalItems. It returns 0 when no horizontal row
     * has been bound yet.
     */
    public int getHorizontalClickedPosition(View v) {
        if (rvHoriPointer != null) {
            View view = v;
            View parent = (View) v.getParent();

            // Walk up to the direct child of the RecyclerView
            while (!(parent instanceof RecyclerView)) {
                view = parent;
                parent = (View) parent.getParent();
            }
            // RecyclerView returns NO_POSITION (-1) when the view is not one of its attached
            // children.
            int holderPos = rvHoriPointer.getChildAdapterPosition(view);
            return holderPos;
        } else {
            return 0;
        }
    }

    /**
     * Flags the horizontal item's spinner to show on its next bind; position indexes the filtered
     * horizontal list directly.
     */
    @Override
    public void handleHoriClick(int position) {
        getFilteredHorizontalItems().get(position).setShowLoader(true);
    }

    /**
     * Flags a vertical item's spinner; position indexes the filtered vertical list, so it does not
     * include the horizontal row's slot.
     */
    @Override
    public void handleVertClick(int position) {
        getFilteredVerticalItems().get(position).setShowLoader(true);
    }

    /**
     * Clears the spinner flag on every item of both filtered lists; the rows change only when they
     * are bound again.
     */
    public void removeLoaders() {
        for (BaseDataItemWrapper horiItem : getFilteredHorizontalItems()) {
            horiItem.showLoader = false;
        }
        for (BaseDataItemWrapper vertItem : getFilteredVerticalItems()) {
            vertItem.showLoader = false;
        }
    }


    /**
     * The whole horizontal row takes one slot, and each vertical item takes one; for example, 3
     * horizontal and 10 vertical items give 11.
     */
    @Override
    public int getItemCount() {
        boolean hasHoriItems = (filteredHorizontalItems != null && !filteredHorizontalItems.isEmpty());
        int hori = hasHoriItems ? 1 : 0;
        int vert = filteredVerticalItems.size();
        return vert + hori;
    }

    /**
     * Counts vertical items only, without the horizontal row's slot.
     */
    public int getItemCountForGridLayout() {
        return filteredVerticalItems.size();
    }

    /**
     * Position 0 is the horizontal row whenever that row has items. On the favorites page, the
     * entry at the last vertical index becomes GRID_LIST_TYPE when its key is empty, and
     * onCreateViewHolder and onBindViewHolder turn it into a sign-in card. Every other case,
     * including any exception, yields REGULAR_LIST_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            boolean hasHoriItems = (filteredHorizontalItems != null && !filteredHorizontalItems.isEmpty());
            if (position == 0 && hasHoriItems) {
                return HORIZONTAL_LIST_TYPE;
            } else {
                if (mPageType != null && mPageType == eFragType.FAVORITES) {
                    if (position == filteredVerticalItems.size() - 1) {
                        if (filteredVerticalItems.get(position).getKey().isEmpty()) {
                            return GRID_LIST_TYPE;
                        } else {
                            return REGULAR_LIST_TYPE;
                        }
                    } else {
                        return REGULAR_LIST_TYPE;
                    }
                } else if (mPageType != null && mPageType == eFragType.RECENT) {
                    return REGULAR_LIST_TYPE;
                } else {
                    return REGULAR_LIST_TYPE;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return REGULAR_LIST_TYPE;
    }

    /**
     * Chooses a layout from the view type and the page type. The horizontal type gets the nested
     * row, favorites, recent and feature pages get cards, and other pages get the plain station
     * row. Among the cards, the sign-in layout is used only for GRID_LIST_TYPE on the favorites
     * page while the user is signed out.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // LIST_TYPE_EMPTY reuses StationViewHolder around a spacer layout.
        if (viewType == LIST_TYPE_EMPTY) {
            View v = LayoutInflater.from(actRef).inflate(R.layout.controller_empty_height_layout, viewGroup, false);
            return new StationViewHolder(v);
        } else if (viewType == HORIZONTAL_LIST_TYPE) {
            View v = LayoutInflater.from(actRef).inflate(R.layout.horizontal_recyclerview, viewGroup, false);
            return new HorizontalViewHolder(v);
        } else {
            if ((mPageType != null && (mPageType == eFragType.FAVORITES)) || (mPageType == eFragType.RECENT) || (mPageType == eFragType.FEATURE)) {
                boolean isSignedIn = UserInfo.getInstance().isUserSignedIn();

                if (mPageType == eFragType.FEATURE || mPageType == eFragType.RECENT || isSignedIn || viewType != GRID_LIST_TYPE) {
                    View v = LayoutInflater.from(actRef).inflate(R.layout.vert_recycler_item_layout_grid, viewGroup, false);
                    return new FavoriteViewHolder(v);
                } else {
                    View v = LayoutInflater.from(actRef).inflate(R.layout.sign_in_vert_recycler_item_layout_grid, viewGroup, false);
                    return new FavoriteViewHolder(v);
                }
            } else {
                if (viewType == REGULAR_LIST_TYPE) {
                    View v = LayoutInflater.from(actRef).inflate(R.layout.vert_recycler_item_layout, viewGroup, false);
                    return new StationViewHolder(v);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Binds one adapter position. The view type is recomputed from the position so the holder cast
     * matches what onCreateViewHolder built. An exception thrown part way is logged and leaves the
     * row partly bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            int viewType = getItemViewType(i);

            if (viewType == HORIZONTAL_LIST_TYPE) {
                handleHorizontalList((HorizontalViewHolder) viewHolder);
            } else if (viewType == GRID_LIST_TYPE) {
                // While signed out, tapping the placeholder row opens the account screen; once the
                // user is signed in, the row is hidden.
                boolean isSignedIn = UserInfo.getInstance().isUserSignedIn();

                if (!isSignedIn) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountActivity.startActivity(actRef);
                        }
                    });
                } else {
                    viewHolder.itemView.setVisibility(View.GONE);
                }
            } else {
                // Turns the adapter position into an index of filteredVerticalItems by removing
                // the horizontal row's slot; for example, adapter position 3 with a horizontal row
                // reads vertical item 2.
                if (filteredHorizontalItems != null && !filteredHorizontalItems.isEmpty()) {
                    i = i - 1;
                }
                // Card pages always get a FavoriteViewHolder from onCreateViewHolder, so this cast
                // matches.
                if ((mPageType != null && (mPageType == eFragType.FAVORITES)) || mPageType == eFragType.RECENT || mPageType == eFragType.FEATURE) {
                    final FavoriteViewHolder holder = (FavoriteViewHolder) viewHolder;
                    holder.tvTitle.setText(filteredVerticalItems.get(i).title);
                    handleSubTextVisibilityAndStyle(filteredVerticalItems.get(i).subTitle, holder.subTitle);

                    holder.subIcon.setImageResource(filteredVerticalItems.get(i).iconRes);
                    if (!TextUtils.isEmpty(filteredVerticalItems.get(i).imgUrl)) {
                        if (mPageType != null && (mPageType == eFragType.LOCATION)) {
                            ImageLoaderMgr.getInstance().showLocationImage(filteredVerticalItems.get(i).imgUrl, holder.cardImage);
                        } else if (mPageType != null && (mPageType == eFragType.GENRES)) {
                            ImageLoaderMgr.getInstance().showGenresImage(filteredVerticalItems.get(i).imgUrl, holder.cardImage);
                        } else {
                            ImageLoaderMgr.getInstance().DisplayImage(filteredVerticalItems.get(i).imgUrl, holder.cardImage);
                        }
                    } else {
                        // Without an image URL the placeholder is set, which also replaces any
                        // image left over from the holder's previous item.
                        holder.cardImage.setImageResource(R.drawable.placeholder_img);
                    }
                    // Card rows use the listener passed in as horiClickListener, while the nested
                    // horizontal tiles use vertClickListener.
                    holder.itemView.setOnClickListener(horiClickListener);
                    // Only the favorites page shows the heart toggle. The icon is filled or empty
                    // depending on whether storage holds the item's Val as a station id.
                    if (mPageType == eFragType.FAVORITES) {
                        if (GlobalSettings.getInstance().loadFavoriteFromDevice().containsKey(filteredVerticalItems.get(i).Val)) {
                            holder.icon.setImageResource(R.drawable.favoritescolor_bottommenu);
                        } else {
                            holder.icon.setImageResource(R.drawable.favorites_bottommenu);
                        }
                        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleClickOnFavoriteStationIconOnFavoritesPage(v, holder);
                            }
                        });
                    } else {
                        holder.iconContainer.setVisibility(View.GONE);
                    }

                    handlePreLoader(holder.loader, filteredVerticalItems.get(i).showLoader);
                } else {
                    StationViewHolder holder = (StationViewHolder) viewHolder;
                    holder.tvTitle.setText(filteredVerticalItems.get(i).title);
                    handleSubTextVisibilityAndStyle(filteredVerticalItems.get(i).subTitle, holder.subTitle);
                    // The placeholder is set first, so a reused holder never keeps the previous
                    // station's logo when this item has no URL.
                    holder.logo.setImageResource(R.drawable.placeholder_lighter);
                    if (!TextUtils.isEmpty(filteredVerticalItems.get(i).imgUrl)) {
                        if (mPageType != null && (mPageType == eFragType.LOCATION)) {
                            ImageLoaderMgr.getInstance().showLocationImage(filteredVerticalItems.get(i).imgUrl, holder.logo);
                        } else if (mPageType != null && (mPageType == eFragType.GENRES || mPageType == eFragType.SEARCH)) {
                            ImageLoaderMgr.getInstance().showRoundedImage(filteredVerticalItems.get(i).imgUrl, holder.logo);
                        } else {
                            ImageLoaderMgr.getInstance().DisplayImage(filteredVerticalItems.get(i).imgUrl, holder.logo);
                        }
                    }
                    // Extra vertical padding for the shape and arrow icons.
                    if (filteredVerticalItems.get(i).iconRes == R.drawable.shape || filteredVerticalItems.get(i).iconRes == R.drawable.arrow_goto) {
                        // setPadding takes raw pixels, not dp.
                        holder.icon.setPadding(0, 6, 0, 6);
                    } else {
                        holder.icon.setPadding(0, 0, 0, 0);
                    }
                    holder.icon.setImageResource(filteredVerticalItems.get(i).iconRes);
                    holder.itemView.setOnClickListener(horiClickListener);
                    // For the last played station, the item's icon is replaced with stop while the
                    // media session reports STATE_PLAYING, which also hides the spinner, and with
                    // play otherwise. handlePreLoader below still shows the spinner again if the
                    // item's showLoader flag is set.
                    if (GlobalSettings.getInstance().loadLastPlayedStation() != null &&
                            filteredVerticalItems.get(i).Val.equals(GlobalSettings.getInstance().loadLastPlayedStation().info.id)) {
                        if (MediaControllerCompat.getMediaController(actRef) != null &&
                                MediaControllerCompat.getMediaController(actRef).getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                            holder.icon.setImageResource(R.drawable.stop_button);
                            holder.loader.setVisibility(View.GONE);
                        } else {
                            holder.icon.setImageResource(R.drawable.ic_play);
                        }
                    }
                    handlePreLoader(holder.loader, filteredVerticalItems.get(i).showLoader);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Hides the view for null or empty text; otherwise it sets and shows it, so a reused view is
     * reset either way.
     */
    private void handleSubTextVisibilityAndStyle(String subTitle, TextView textView) {
        if (TextUtils.isEmpty(subTitle)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(subTitle);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When loading, shows the spinner tinted with the accent color; otherwise hides it. A null
     * spinner is skipped.
     */
    private void handlePreLoader(ProgressBar loader, boolean isloading) {
        if (loader == null) return;
        if (isloading) {
            try {
                loader.getIndeterminateDrawable()
                        .setColorFilter(actRef.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                loader.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    public eFragType getmPageType() {
        return mPageType;
    }

    /**
     * Does not notify the adapter; rows keep their current layouts until they are rebound or
     * recreated.
     */
    public void setmPageType(eFragType mPageType) {
        this.mPageType = mPageType;
    }

    /**
     * Holder for plain station rows and for the spacer type; views are looked up once here instead
     * of on every bind.
     */
    private static class StationViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        AppCompatImageView logo;
        TextView tvTitle;
        TextView subTitle;
        ProgressBar loader;

        public StationViewHolder(View itemView) {
            super(itemView);
            icon = (AppCompatImageView) itemView.findViewById(R.id.iv_icon);
            logo = (AppCompatImageView) itemView.findViewById(R.id.iv_logo);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            loader = (ProgressBar) itemView.findViewById(R.id.pbLoading);
        }
    }

    /**
     * Holder for both the regular and the sign-in card layouts, which share these view ids.
     */
    private static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        FrameLayout iconContainer;
        ImageView icon;
        ImageView cardImage;
        ImageView subIcon;
        TextView tvTitle;
        TextView subTitle;
        ProgressBar loader;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            iconContainer = (FrameLayout) itemView.findViewById(R.id.fl_icon);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            cardImage = (ImageView) itemView.findViewById(R.id.iv_card);
            subIcon = (ImageView) itemView.findViewById(R.id.iv_sub_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            loader = (ProgressBar) itemView.findViewById(R.id.pbLoading);
        }
    }

    /**
     * Holder for the nested horizontal row; it owns the inner adapter that handleHorizontalList
     * creates lazily, plus the latest scroll delta.
     */
    private static class HorizontalViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        LinearLayout headersContainer;
        RecyclerView recyclerView;
        HorizontalRecyclerViewAdapter adapter;
        int scrollOffset = 0;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
            headersContainer = (LinearLayout) itemView.findViewById(R.id.ll_headers_containers);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_hori);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Stores only the most recent delta dx, not the total offset.
                    scrollOffset = dx;
                }
            });
        }
    }

    /**
     * Adapter for the horizontal tiles. It reads the outer filteredHorizontalItems directly, so
     * refilling that list shows up after this adapter is notified.
     */
    private class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<horiItemViewHolder> {

        @Override
        public int getItemCount() {
            return filteredHorizontalItems.size();
        }

        @Override
        public void onBindViewHolder(horiItemViewHolder holder, int position) {
            holder.title.setText(filteredHorizontalItems.get(position).title);
            // Only the title is clickable; getHorizontalClickedPosition walks up from it to the
            // tile root to find the position.
            holder.title.setOnClickListener(vertClickListener);
            try {
                // Without a background resource (-1) the tile is plain white.
                if (filteredHorizontalItems.get(position).background != -1)
                    holder.itemView.setBackgroundResource(filteredHorizontalItems.get(position).background);
                else
                    holder.itemView.setBackgroundColor(Color.WHITE);
                // The spinner follows the same showLoader flag that handleHoriClick sets.
                handlePreLoader(holder.loader, filteredHorizontalItems.get(position).showLoader);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        @Override
        public horiItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(actRef).inflate(R.layout.hori_recycler_item_layout, parent, false);
            return new horiItemViewHolder(v);
        }
    }

    /**
     * Holder for a single horizontal tile.
     */
    private class horiItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ProgressBar loader;

        public horiItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            loader = (ProgressBar) itemView.findViewById(R.id.pbLoading);
        }
    }

    /**
     * Refills the raw and filtered lists in place, which drops any active filter, and replaces the
     * page type and header texts. Because the same list objects are kept, the inner horizontal
     * adapter sees the new items without being rebuilt.
     */
    public void setNewData(eFragType pageType, ArrayList<BaseDataItemWrapper> newVerticalItems, ArrayList<BaseDataItemWrapper> newHorizontalItems,
                           String horiTitle, String horiSubTitle) {
        mPageType = pageType;
        verticalItems.clear();
        verticalItems.addAll(newVerticalItems);
        filteredVerticalItems.clear();
        filteredVerticalItems.addAll(newVerticalItems);
        horizontalItems.clear();
        horizontalItems.addAll(newHorizontalItems);
        filteredHorizontalItems.clear();
        filteredHorizontalItems.addAll(newHorizontalItems);
        this.horiTitle = horiTitle;
        this.horiSubTitle = horiSubTitle;
    }
}
