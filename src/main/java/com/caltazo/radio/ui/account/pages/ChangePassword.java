/*
 * Collects the old password and a new one entered twice, checks them, and sends a change request
 * through UserUrlTask. onViewCreated binds the three fields, adds length rules and registers the
 * button listener that onClick relies on. When the task returns, the host's preloader is hidden
 * and every status message is toasted. On status code 1 the returned password is written into the
 * stored user info.
 */
package com.caltazo.radio.ui.account.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.custom_ui.EditTextRuleFactory;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.utils.UserInfo;

public class ChangePassword extends Fragment implements View.OnClickListener {
    EditTextRegex etOldPass;
    EditTextRegex newPassword;
    EditTextRegex confirmPassword;

    /**
     * True only when all three fields pass their rules; an exception, such as a field not yet
     * bound, is logged and counts as invalid.
     */
    private boolean isTextValid() {
        boolean isvallid = false;
        try {
            isvallid = etOldPass.isTextValid() && newPassword.isTextValid() && confirmPassword.isTextValid();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return isvallid;
    }

    public static ChangePassword newInstance() {
        Bundle args = new Bundle();
        ChangePassword fragment = new ChangePassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sing_up_btn) {
            String dataToSend = "";
            dataToSend += ",";
            dataToSend += this.etOldPass.getText();
            dataToSend += ",";
            dataToSend += this.newPassword.getText();
            dataToSend += ",";
            dataToSend += this.confirmPassword.getText();

            boolean isPassMatch = false;
            try {
                // If this comparison throws, the match stays false and no request is sent.
                isPassMatch = this.newPassword.getText().equals(this.confirmPassword.getText());
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            String email = "";
            try {
                // With no stored user the exception is logged and the email stays empty in the
                // payload.
                email = UserInfo.getInstance().loadUserInfo().email;
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            if (this.isTextValid() && isPassMatch) {
                ((AccountActivity) getActivity()).handlePreLoader(true);
                // The request type is "UCP" and the payload is "1," plus the email plus the field
                // list built above.
                new UserUrlTask(new UserUrlTask.onUserJsonFetch() {
                    @Override
                    public void onJsonFetchedUser(UserJsonRespons result) {
                        try {
                            ((AccountActivity) getActivity()).handlePreLoader(false);
                            if (result == null) return;
                            for (String str : result.statusMsgs) {
                                Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                            }
                            // Only status code 1 replaces the stored password, with the value from
                            // the response; a failure while saving is logged.
                            if (result.statusCode == 1) {
                                try {
                                    UserJsonRespons saved = UserInfo.getInstance().loadUserInfo();
                                    saved.pass = result.pass;
                                    UserInfo.getInstance().saveUserInfo(saved);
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
                }, "UCP", dataToSend = "1," + email + dataToSend).execute();
            } else {
                // A failed rule and a password mismatch both end here with one toast.
                Toast.makeText(getContext(), "old and new passwords does not match", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.change_password_layout, container, false);
        // Switches the host background to its second layer.
        if (getActivity() instanceof AccountActivity)
            ((AccountActivity) getActivity()).handleBackground(true);

        ((AccountActivity) getActivity()).setTitle("Change Password");
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.etOldPass = (EditTextRegex) view.findViewById(R.id.etOldPass);
        this.newPassword = (EditTextRegex) view.findViewById(R.id.etPass1);
        this.confirmPassword = (EditTextRegex) view.findViewById(R.id.etPass2);
        // Each field gets the same pair of length rules, which isTextValid checks on submit.
        this.etOldPass.addRule("Must be longer than 8", EditTextRuleFactory.getMinCharsRuls(7));
        this.etOldPass.addRule("Must be shorter than 20", EditTextRuleFactory.getMaxCharsRuls(20));
        this.newPassword.addRule("Must be longer than 8", EditTextRuleFactory.getMinCharsRuls(7));
        this.newPassword.addRule("Must be shorter than 20", EditTextRuleFactory.getMaxCharsRuls(20));
        this.confirmPassword.addRule("Must be longer than 8", EditTextRuleFactory.getMinCharsRuls(7));
        this.confirmPassword.addRule("Must be shorter than 20", EditTextRuleFactory.getMaxCharsRuls(20));
        view.findViewById(R.id.sing_up_btn).setOnClickListener(this);
    }
}
