/*
 * Shows the account entry screen with sign-up and log-in buttons, each of which asks the hosting
 * AccountActivity to switch to the matching page.
 */
package com.caltazo.radio.ui.account.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltazo.radio.R;
import com.caltazo.radio.ui.account.AccountActivity;

public class LandPage extends Fragment implements View.OnClickListener {

    public static LandPage newInstance() {
        Bundle args = new Bundle();
        LandPage fragment = new LandPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_landpage_layout, container, false);
        // Unlike the form pages, this page passes false to handleBackground.
        if (getActivity() instanceof AccountActivity){
            ((AccountActivity) getActivity()).handleBackground(false);
        }
        ((AccountActivity) getActivity()).setTitle("Sign In");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.signup_btn).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both ids are checked independently, but a single view can match only one of them.
        if(v.getId() == R.id.signup_btn){
            ((AccountActivity)getActivity()).showSignUpPageLand();
        }

        if(v.getId() == R.id.login_btn){
            ((AccountActivity)getActivity()).showLogInPage();
        }
    }
}
