/*
 * Shows the post-login welcome page in AccountActivity. It greets the saved user by name and fades
 * in the greeting and description. It offers an edit-details link and a search button that opens
 * SearchActivity and finishes the account activity.
 */
package com.caltazo.radio.ui.account.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.ui.SearchActivity;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.utils.UserInfo;

public class UserLogedInPage extends Fragment implements View.OnClickListener {

    public static UserLogedInPage newInstance() {

        Bundle args = new Bundle();
        UserLogedInPage fragment = new UserLogedInPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
            // Finishing the activity removes it from the task, so Back from search does not return
            // to the account screens.
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_loged_in_layout, container, false);
        if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).handleBackground(true);
        }
        ((AccountActivity) (getActivity())).setTitle("");

        // Capitalize only the first letter of the user name
        String name = UserInfo.getInstance().loadUserInfo().name;
        // For a stored name of "radio" this gives "Welcome Radio!"; the rest of the name keeps its
        // own case.
        String welcom = "Welcome " + name.substring(0, 1).toUpperCase() + name.substring(1) + "!";
        TextView tvWelcom = view.findViewById(R.id.tv_welcome);
        tvWelcom.setText(welcom);


        view.findViewById(R.id.tv_edit_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountActivity) (getActivity())).showEditUserInfo();
            }
        });

        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER,"LOGIN SUCCESS PAGE OPEN","SUCCESS",1);

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The greeting fades to full opacity over 1000 ms, and the description starts 1200 ms
        // later, after the greeting has finished, so the two appear one after the other.
        view.findViewById(R.id.tv_welcome).animate().alpha(1).setDuration(1000).start();
        view.findViewById(R.id.tvdesc).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.tvdesc).animate().alpha(1).setDuration(1000).start();
            }
        }, 1200);
        view.findViewById(R.id.search_btn).setOnClickListener(this);
    }


}
