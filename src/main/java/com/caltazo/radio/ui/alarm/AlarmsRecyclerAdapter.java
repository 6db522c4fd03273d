/*
 * Binds a list of alarm events to rows showing the time, the repeat days, the station name and an
 * enabled switch, with disabled rows dimmed. Taps on a row, its delete icon or its switch are
 * forwarded through onAlarmItemListener with the alarm event id read at click time. The adapter
 * never changes its list; its owner does that and then notifies or replaces the adapter.
 */
package com.caltazo.radio.ui.alarm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.caltazo.radio.App;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.TypefaceTextView;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.utils.GenericUtils;

import java.util.List;

public class AlarmsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private onAlarmItemListener listener;
    private List<AlarmEventObj> items;
    private Context context;

    /**
     * Keeps the caller's list reference, so edits the caller makes to that same list show once a
     * notify call redraws the rows.
     */
    public AlarmsRecyclerAdapter(Context context, onAlarmItemListener lis, List<AlarmEventObj> items) {
        this.listener = lis;
        this.items = items;
        this.context = context;
    }

    /**
     * Callbacks carry the alarm event id so the owner can find the alarm in its own map; the
     * switch callback also passes the position for a single-row refresh.
     */
    public interface onAlarmItemListener {
        public void onItemClicked(Integer alarmEventId);

        public void onItemDeleted(Integer alarmEventId);

        void onItemSwitchClick(Integer alarmEventId, Integer position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated row; the holder is then reused for other alarms.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TypefaceTextView hourText, repeatText, tvTitle;
        AppCompatImageView deleteIcon;
        Switch enabledSwitch;
        LinearLayout infoContainer;

        public ItemViewHolder(View view) {
            super(view);
            hourText = (TypefaceTextView) view.findViewById(R.id.tv_alarm_hour);
            repeatText = (TypefaceTextView) view.findViewById(R.id.tv_alarm_repeat);
            deleteIcon = (AppCompatImageView) view.findViewById(R.id.iv_delete);
            tvTitle = (TypefaceTextView) view.findViewById(R.id.tv_alarm_event_title);
            enabledSwitch = (Switch) view.findViewById(R.id.sw_alarm_enabled);
            infoContainer = (LinearLayout) view.findViewById(R.id.ll_alarm_info_container);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final AlarmEventObj item = items.get(position);

        // Both fields are zero-padded to two digits, so hour 7 and minute 5 show as "07:05".
        String alarmTime = String.format("%02d:%02d", item.getHour(), item.getMinute());
        itemHolder.hourText.setText(alarmTime);

        StringBuilder builder = new StringBuilder();
        // An empty list shows no_repeat and exactly seven entries show every_day. Otherwise each
        // day's short name is appended in list order with ", " between them, so three days give
        // three names and two separators.
        if (!item.getWeekDaysList().isEmpty()) {
            if (item.getWeekDaysList().size() == 7) {
                builder.append(App.getInstance().getResources().getString(R.string.every_day));
            } else {
                for (Integer weekDay : item.getWeekDaysList()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(GenericUtils.getInstance().getShortDayOfWeekByDayInt(weekDay));
                }
            }
        } else {
            builder.append(App.getInstance().getResources().getString(R.string.no_repeat));
        }

        itemHolder.repeatText.setText(builder);
        itemHolder.tvTitle.setText(item.getStationName());
        itemHolder.enabledSwitch.setChecked(item.isEnabled());
        // Alpha is set in both branches because holders are recycled, and a reused row would
        // otherwise keep the previous alarm's dimming.
        if (!item.isEnabled()) {
            itemHolder.infoContainer.setAlpha(0.5f);
        } else {
            itemHolder.infoContainer.setAlpha(1.0f);
        }

        // Listeners are set on every bind, replacing those left from the holder's previous item.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than the bound position, so it follows
                // rows that moved since binding. A row on its way out has none.
                if (itemHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Integer alarmEventId = items.get(itemHolder.getAdapterPosition()).getAlarmEventId();
                // With no listener the click is ignored.
                if (listener != null) {
                    listener.onItemClicked(alarmEventId);
                }
            }
        });

        // The adapter does not remove the row itself; the listener decides, and refreshes the list
        // if it deletes.
        itemHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Integer alarmEventId = items.get(itemHolder.getAdapterPosition()).getAlarmEventId();
                if (listener != null) {
                    listener.onItemDeleted(alarmEventId);
                }
            }
        });

        // A click listener rather than a checked-change listener, so setChecked during binding
        // never fires a callback. By the time the callback runs, the switch already shows the
        // toggled state.
        itemHolder.enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Integer alarmEventId = items.get(itemHolder.getAdapterPosition()).getAlarmEventId();
                if (listener != null) {
                    listener.onItemSwitchClick(alarmEventId, itemHolder.getAdapterPosition());
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.alarm_recycler_item, parent, false);
        return new ItemViewHolder(view);
    }
}
