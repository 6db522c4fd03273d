/*
 * Collects email, password, name, birth year, a male or female choice and a newsletter opt-in,
 * then sends them as one comma-joined string through UserUrlTask with the registration key.
 * onViewCreated binds the views and their validation rules. onClick handles the toggles, the way
 * back to login and the submit, with handleToggleButtonsClick keeping the two sex buttons mutually
 * exclusive. An empty name or year falls back to a default before the four fields are validated,
 * and only a form that passes shows the preloader and sends the request.
 */
package com.caltazo.radio.ui.account.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.custom_ui.EditTextRuleFactory;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.tasks.listeners.UserLoginSignUpListener;
import com.caltazo.radio.ui.CustomRadioButton;
import com.caltazo.radio.ui.account.AccountActivity;

public class SignUpPage extends Fragment implements View.OnClickListener {


    CustomRadioButton male, female, receiveEmailsButton;
    EditTextRegex etPass, etBirthDate, etName, etEmail;

    public static SignUpPage newInstance() {
        Bundle args = new Bundle();
        SignUpPage fragment = new SignUpPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The whole handler sits in one try, so an exception from any branch is logged and the
        // click is dropped.
        try {
            if (v.getId() == R.id.male || v.getId() == R.id.female) {
                handleToggleButtonsClick(v);
            }
            if (v.getId() == R.id.login_btn) {
                ((AccountActivity) getActivity()).showLogInPage();
            }
            if (v.getId() == R.id.recive_emails)
                receiveEmailsButton.toggle();
            if (v.getId() == R.id.sing_up_btn) {
                String email = etEmail.getText().toString();
                String pass = etPass.getText().toString();
                // An empty email or password returns silently, before validation, so no rule
                // message is shown for it.
                if (email.isEmpty() || pass.isEmpty()) {
                    return;
                }
                // Default used when the name field is empty or reading it throws.
                String name = "Anonymous";
                try {
                    if (!etName.getText().toString().isEmpty()) {
                        name = etName.getText().toString();
                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }
                // Default year used when the birth-date field is empty or reading it throws.
                String birthDate = "1901";
                try {
                    if (!etBirthDate.getText().toString().isEmpty()) {
                        birthDate = etBirthDate.getText().toString();
                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }

                // Neither button active gives "5", male gives "1", and female gives "0"; female is
                // checked last, so it would win if both were active.
                String sex = male.isActivie ? "1" : "5";
                sex = female.isActivie ? "0" : sex;

                String recieveUpdatesStatus = receiveEmailsButton.isActivie ? "1" : "0";
                // Fields are joined in a fixed order: email, password, name, year, sex, opt-in.
                // The request adds a leading "1," to this string.
                String signUpUserData = email + "," + pass + "," + name + "," + birthDate + "," + sex + "," + recieveUpdatesStatus;

                String submitData = "1," + signUpUserData;
                // Validation runs after the payload is built, using the same four fields that
                // isTextValid checks.
                boolean isDataValid = isTextValid();
                if (isDataValid) {
                    ((AccountActivity) getActivity()).handlePreLoader(true);
                    UserUrlTask task = new UserUrlTask(new UserLoginSignUpListener(getActivity(), getContext()), ApiConsts.USER_REGISTRATION_API_KEY, submitData);
                    task.execute();
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Clears both buttons, then turns the tapped one back on only if it was off before. For
     * example, tapping an active male button leaves both off, while tapping an inactive female
     * button leaves only female on.
     */
    private void handleToggleButtonsClick(View v) {
        if (v.getId() == R.id.male) {
            boolean needToToggle = !((CustomRadioButton) getView().findViewById(R.id.male)).getIsActivie();
            ((CustomRadioButton) getView().findViewById(R.id.male)).setToggleState(false);
            ((CustomRadioButton) getView().findViewById(R.id.female)).setToggleState(false);
            if (needToToggle) {
                ((CustomRadioButton) getView().findViewById(R.id.male)).toggle();
            }
        }
        if (v.getId() == R.id.female) {
            boolean needToToggle = !((CustomRadioButton) getView().findViewById(R.id.female)).getIsActivie();
            ((CustomRadioButton) getView().findViewById(R.id.male)).setToggleState(false);
            ((CustomRadioButton) getView().findViewById(R.id.female)).setToggleState(false);
            if (needToToggle) {
                ((CustomRadioButton) getView().findViewById(R.id.female)).toggle();
            }
        }
    }


    /**
     * All four fields must pass, checked left to right with short-circuiting; any exception counts
     * as invalid.
     */
    private boolean isTextValid() {
        try {
            return (etEmail.isTextValid() && etPass.isTextValid() && etBirthDate.isTextValid() && etName.isTextValid());
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_page, container, false);
        if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).handleBackground(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        male = view.findViewById(R.id.male);
        female = view.findViewById(R.id.female);
        receiveEmailsButton = view.findViewById(R.id.recive_emails);
        etName = view.findViewById(R.id.etName);
        etBirthDate = view.findViewById(R.id.etBirthDate);
        etEmail = view.findViewById(R.id.etEmail);
        etPass = view.findViewById(R.id.etPass);

        etName.addRule("Must be less than 50 chars", EditTextRuleFactory.getMaxCharsRuls(50));
        // The birth date is treated as a year and must satisfy both the minimum-year rule and the
        // exact-length rule of 4.
        etBirthDate.addRule("Must be larger than 1900", EditTextRuleFactory.getMinYearRule(1900));
        etBirthDate.addRule("Must be 4 chars", EditTextRuleFactory.getExactCharLengthRule(4));
        etEmail.addRule("Email is invalid!", EditTextRuleFactory.getIsValidEmailRule());
        // The password rules use a minimum of 7 and a maximum of 20 from EditTextRuleFactory.
        etPass.addRule("Must be longer than 8 chars", EditTextRuleFactory.getMinCharsRuls(7));
        etPass.addRule("Must be shorter than 20 chars", EditTextRuleFactory.getMaxCharsRuls(20));

        receiveEmailsButton.setOnClickListener(this);
        male.setToggleText("Male");
        female.setToggleText("Female");
        receiveEmailsButton.setToggleText(getString(R.string.receive_updates_and_newsletter));
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.sing_up_btn).setOnClickListener(this);
        // Logged each time the view is created.
        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "SIGN UP PAGE OPEN", "", 1);
    }

}
