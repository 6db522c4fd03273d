/*
 * Shows a password-reset form that checks the typed email against an email rule and, once it
 * passes, sends it through UserUrlTask with the reset-password key. The click handler shows the
 * AccountActivity preloader before the request starts. The fetch callback hides the preloader and
 * writes the result into tvStatus: a fixed success text in greenText for status code 1, or the
 * server's message in redText for any other code.
 */
package com.caltazo.radio.ui.account.pages;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.custom_ui.EditTextRuleFactory;
import com.caltazo.radio.custom_ui.TypefaceTextView;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.ui.account.AccountActivity;

import java.util.ArrayList;

public class ForgotPassPage extends Fragment implements View.OnClickListener {

    private TypefaceTextView tvStatus;
    private EditTextRegex etEmail;
    /**
     * Shared status colours: greenText is used for the success message and redText for server
     * errors.
     */
    private static int greenText = Color.parseColor("#36fbaf");
    private static int redText = Color.parseColor("#ec2c43");
    private FrameLayout flForgotPasswordSendBtn;

    public static ForgotPassPage newInstance() {
        Bundle args = new Bundle();
        ForgotPassPage fragment = new ForgotPassPage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception thrown by the email check is logged to Crashlytics and treated as invalid
     * input, so the send button does nothing.
     */
    private boolean isTextValid() {
        try {
            return etEmail.isTextValid();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_pass_layout, container, false);
        if (getActivity() instanceof AccountActivity){
            ((AccountActivity) getActivity()).handleBackground(true);
        }
        ((AccountActivity) getActivity()).setTitle("Forgot Password");
        tvStatus = view.findViewById(R.id.status);
        etEmail = view.findViewById(R.id.etEmail);
        // The rule's error text comes from a string resource; isTextValid later runs this rule
        // against the typed email.
        etEmail.addRule(getString(R.string.invalid_email_address), EditTextRuleFactory.getIsValidEmailRule());
        tvStatus.setText("");
        flForgotPasswordSendBtn = view.findViewById(R.id.forgot_password_send_btn);
        flForgotPasswordSendBtn.setOnClickListener(this);
        // Logged each time the view is created, so returning to this page counts as another open.
        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FORGOT PASS PAGE OPEN", "", 1);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgot_password_send_btn) {
            // Only a passing email starts a request; the status text is cleared first so an old
            // result is not shown during the new one.
            if (isTextValid()) {
                ((AccountActivity)getActivity()).handlePreLoader(true);
                tvStatus.setText("");
                UserUrlTask task = new UserUrlTask(new UserUrlTask.onUserJsonFetch() {
                    @Override
                    public void onJsonFetchedUser(UserJsonRespons userJsonRespons) {
                        // The page may have left its screen while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        ((AccountActivity)getActivity()).handlePreLoader(false);
                        if(userJsonRespons != null && userJsonRespons.statusMsgs != null && !userJsonRespons.statusMsgs.isEmpty()){
                            // The loop sets the text once per message, so with several messages
                            // only the last one stays visible.
                            for (String msg: userJsonRespons.statusMsgs){
                                try{
                                    // For status code 1 the message content is ignored and the
                                    // fixed success text is shown; disabling the button stops a
                                    // second reset request from this view.
                                    if(userJsonRespons.statusCode == 1){
                                        tvStatus.setText(R.string.forgot_password_success);
                                        tvStatus.setTextColor(greenText);
                                        flForgotPasswordSendBtn.setEnabled(false);
                                    } else {
                                        tvStatus.setText(msg);
                                        tvStatus.setTextColor(redText);
                                    }
                                }catch (Exception ex){
                                    Crashlytics.logException(ex);
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }, ApiConsts.USER_RESET_PASSWORD_API_KEY, "1," + etEmail.getText());
                task.execute();
            }
        }
    }
}
