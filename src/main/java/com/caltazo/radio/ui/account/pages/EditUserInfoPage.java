/*
 * Shows the stored user profile for editing and sends updates. onViewCreated binds the fields,
 * attaches validation rules, fills fields and toggles from UserInfo, sends clicks to onClick and
 * logs a page-open analytics event. onClick keeps the two gender toggles as a pair with at most
 * one on, opens the logout dialog and flips the newsletter toggle. On submit it builds a
 * comma-separated request, updates the user info object and runs UserUrlTask with
 * UserEditInformationListener. The et_change_pass view opens ChangePassword through the host
 * activity.
 */
package com.caltazo.radio.ui.account.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.custom_ui.EditTextRuleFactory;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.tasks.listeners.UserEditInformationListener;
import com.caltazo.radio.ui.CustomRadioButton;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.utils.AccountUtils;
import com.caltazo.radio.utils.UserInfo;

public class EditUserInfoPage extends Fragment implements View.OnClickListener {

    CustomRadioButton male;
    CustomRadioButton female;
    CustomRadioButton receiveEmails;
    EditTextRegex etName;
    EditTextRegex etBirthDate;
    EditTextRegex etEmail;
    EditTextRegex etPass;

    /**
     * Clears both gender toggles, then turns the tapped one back on only if it was off; tapping an
     * active male leaves both off, and tapping female while male is on leaves only female on.
     */
    private void handleToggleButtonsClick(View v) {
        if (v.getId() == R.id.male) {
            boolean needToToggle = !((CustomRadioButton) getView().findViewById(R.id.male)).getIsActivie();
            ((CustomRadioButton) getView().findViewById(R.id.male)).setToggleState(false);
            ((CustomRadioButton) getView().findViewById(R.id.female)).setToggleState(false);
            if (needToToggle)
                ((CustomRadioButton) getView().findViewById(R.id.male)).toggle();
        }
        if (v.getId() == R.id.female) {
            boolean needToToggle = !((CustomRadioButton) getView().findViewById(R.id.female)).getIsActivie();
            ((CustomRadioButton) getView().findViewById(R.id.male)).setToggleState(false);
            ((CustomRadioButton) getView().findViewById(R.id.female)).setToggleState(false);
            if (needToToggle)
                ((CustomRadioButton) getView().findViewById(R.id.female)).toggle();
        }
    }

    /**
     * Requires all four fields to pass their rules; an exception is logged and counts as invalid.
     */
    private boolean isTextValid() {
        boolean isvallid = false;
        try {
            isvallid = etEmail.isTextValid() && etPass.isTextValid() && etBirthDate.isTextValid() && etName.isTextValid();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return isvallid;
    }

    public static EditUserInfoPage newInstance() {
        Bundle args = new Bundle();
        EditUserInfoPage fragment = new EditUserInfoPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.male || v.getId() == R.id.female)
            handleToggleButtonsClick(v);
        // This button asks for logout confirmation through the host's dialog.
        if (v.getId() == R.id.login_btn) {
            ((AccountActivity) getActivity()).showLogOUtDialog();

        }
        if (v.getId() == R.id.recive_emails) {
            receiveEmails.toggle();
        }
        // Submit starts only when both the email and password fields hold text.
        if (v.getId() == R.id.sing_up_btn && !etEmail.getText().toString().isEmpty() && !etPass.getText().toString().isEmpty()) {

            String stringstate = "1";
            // An empty name or birth year goes into the request as "Anonymous" or "1901".
            String name = "Anonymous";
            try {
                if (!etName.getText().toString().isEmpty()) {
                    name = etName.getText().toString();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            String birthDate = "1901";
            try {
                if (!etBirthDate.getText().toString().isEmpty()) {
                    birthDate = etBirthDate.getText().toString();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            // Gender codes in the request are 5 for none, 1 for male and 0 for female. Female wins
            // if both are active.
            String gender = "5";
            if (male.isActivie) {
                gender = "1";
            }
            if (female.isActivie) {
                gender = "0";
            }
            String emailsRecives = "0";
            if (receiveEmails.isActivie) {
                emailsRecives = "1";
            }
            // The request names the user by the stored email and password, not the edited ones;
            // the new email is appended only when it differs, so stored a@x and typed b@x add
            // ",b@x" at the end.
            UserJsonRespons saved = UserInfo.getInstance().loadUserInfo();
            String oldEmail = saved.email;
            String newEmail = etEmail.getText().toString();
            String isEmailChangedString = "";
            if (!oldEmail.equals(newEmail)) {
                isEmailChangedString = "," + newEmail;
            }
            // Field order is old email, stored password, name, birth year, gender, newsletter flag
            // and the optional new email; stringstate adds a leading "1,".
            String messageContent = oldEmail + "," + saved.pass + "," + name + "," + birthDate + "," + gender + "," + emailsRecives + isEmailChangedString;
            // The message is built before validation; if any field fails its rules, nothing is
            // sent.
            if (this.isTextValid()) {
                ((AccountActivity) getActivity()).handlePreLoader(true);
                // The object gets the raw field text rather than the fallbacks, so an empty name
                // field is sent as "Anonymous" while userInfo.name gets the empty text.
                UserJsonRespons userInfo = UserInfo.getInstance().loadUserInfo();
                userInfo.name = etName.getText().toString();
                userInfo.email = etEmail.getText().toString();
                userInfo.birthYear = etBirthDate.getText().toString();
                userInfo.gender = "5";
                if (male.isActivie)
                    userInfo.gender = "1";
                if (female.isActivie)
                    userInfo.gender = "0";
                userInfo.emails_type = "0";
                if (receiveEmails.isActivie)
                    userInfo.emails_type = "1";
                // The response is handled by UserEditInformationListener, which receives the
                // activity, the context and this updated object.
                new UserUrlTask(new UserEditInformationListener(getActivity(), getContext(), userInfo), ApiConsts.USER_UPDATE_INFORMATION_API_KEY, stringstate += "," + messageContent).execute();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.edit_user_info_layout, container, false);
        if (getActivity() instanceof AccountActivity)
            ((AccountActivity) getActivity()).handleBackground(true);

        ((AccountActivity) getActivity()).setTitle("Update Info");
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.male = (CustomRadioButton) view.findViewById(R.id.male);
        this.female = (CustomRadioButton) view.findViewById(R.id.female);
        receiveEmails = (CustomRadioButton) view.findViewById(R.id.recive_emails);
        this.etName = (EditTextRegex) view.findViewById(R.id.etName);
        this.etBirthDate = (EditTextRegex) view.findViewById(R.id.etBirthDate);
        this.etEmail = (EditTextRegex) view.findViewById(R.id.etEmail);
        this.etPass = (EditTextRegex) view.findViewById(R.id.etPass);
        // showChangePassword pops this page's back-stack entry first, so back from ChangePassword
        // skips this page.
        view.findViewById(R.id.et_change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountActivity) getActivity()).showChangePassword();
            }
        });
        this.etName.addRule("Must be less than 50 chars", EditTextRuleFactory.getMaxCharsRuls(50));
        // A birth year must pass both a minimum-year rule and an exact four-character rule.
        this.etBirthDate.addRule("Must be bigger than 1900", EditTextRuleFactory.getMinYearRule(1899));
        this.etBirthDate.addRule("Must be 4 chars", EditTextRuleFactory.getExactCharLengthRule(4));
        this.etEmail.addRule("Email not valid!", EditTextRuleFactory.getIsValidEmailRule());
        this.etPass.addRule("Must be longer than 8", EditTextRuleFactory.getMinCharsRuls(7));
        this.etPass.addRule("Must be shorter than 20", EditTextRuleFactory.getMaxCharsRuls(20));

        final UserJsonRespons userInfo = UserInfo.getInstance().loadUserInfo();

        // Both gender toggles start off; stored gender "1" turns male on, "0" turns female on, and
        // any other value leaves both off.
        male.setToggleState(false);
        female.setToggleState(false);
        if (!TextUtils.isEmpty(userInfo.gender)) {
            if (userInfo.gender.equals("1")) {
                male.setToggleState(true);
            }
            if (userInfo.gender.equals("0")) {
                female.setToggleState(true);
            }
        }

        // The newsletter toggle is reset only when emails_type is set, and "1" turns it on.
        if (!TextUtils.isEmpty(userInfo.emails_type)) {
            receiveEmails.setToggleState(false);
            if (userInfo.emails_type.equals("1")) {
                receiveEmails.setToggleState(true);
            }
        }

        if (!TextUtils.isEmpty(userInfo.pass)) {
            // The field gets the first 19 characters of the stored password.
            etPass.setText(userInfo.pass.substring(0, 19));
        }

        if (!TextUtils.isEmpty(userInfo.email)) {
            // Emails that AccountUtils marks as anonymous show a fixed string instead of the
            // stored address.
            if(AccountUtils.getInstance().isAnonymousUserEmail(userInfo.email)) {
                etEmail.setText(getString(R.string.anonymous_user_email));
            }
            else {
                etEmail.setText(userInfo.email);
            }
        }
        if (!TextUtils.isEmpty(userInfo.name)) {
            etName.setText(userInfo.name);
        }
        if (!TextUtils.isEmpty(userInfo.birthYear)) {
            etBirthDate.setText(userInfo.birthYear);
        }

        // Listeners are attached after the toggles are set, so loading the stored state triggers
        // no click handling.
        receiveEmails.setOnClickListener(this);
        male.setToggleText("Male");
        female.setToggleText("Female");
        receiveEmails.setToggleText(getString(R.string.receive_updates_and_newsletter));
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.sing_up_btn).setOnClickListener(this);

        // Logs one page-open event under the user category each time the view is created.
        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "EDIT USER INFO PAGE OPEN", "", 1);

    }
}
