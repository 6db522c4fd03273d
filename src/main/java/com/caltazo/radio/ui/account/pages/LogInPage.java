/*
 * Offers three ways to log in: email and password, Facebook, and Google, each ending in a
 * UserUrlTask whose reply is handled by UserLoginSignUpListener. onViewCreated binds the views and
 * builds both sign-in clients, and onClick routes taps; the email form starts hidden and is
 * revealed by the email button. Facebook and Google sign-in return through onActivityResult, which
 * sends RC_SIGN_IN results to handleSignInResult and all other request codes to the Facebook
 * CallbackManager. The host must be an AccountActivity, since the handlers cast to it to toggle
 * the preloader and switch pages.
 */
package com.caltazo.radio.ui.account.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.custom_ui.EditTextRuleFactory;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.tasks.listeners.UserLoginSignUpListener;
import com.caltazo.radio.ui.account.AccountActivity;

import java.util.Arrays;

public class LogInPage extends Fragment implements View.OnClickListener {

    EditTextRegex etPass;
    EditTextRegex etEmail;
    private LoginButton loginButton;
    private CallbackManager facebookCallBackManager;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that marks a returning Google sign-in; any other code is forwarded to Facebook.
     */
    private static final int RC_SIGN_IN = 16;
    LinearLayout loginOrSeparator, emailLoginLayout;
    FrameLayout emailLoginButton, facebookLoginLayout, googleLoginLayout;
    private Profile profile;
    private ProfileTracker mProfileTracker;

    public static LogInPage newInstance() {
        Bundle args = new Bundle();
        LogInPage fragment = new LogInPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result only hides the preloader and returns, so neither the Google
        // handler nor the Facebook callback manager sees non-OK results.
        if(resultCode != Activity.RESULT_OK){
            ((AccountActivity)getActivity()).handlePreLoader(false);
            return;
        }
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * getResult throws ApiException when Google sign-in failed; that exception and any other is
     * logged and no request is sent.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The server auth code is available because the sign-in options built in onViewCreated
            // request one.
            String authCode = account.getServerAuthCode();
            UserUrlTask task = new UserUrlTask(new UserLoginSignUpListener(getActivity(), getContext()),
                    ApiConsts.USER_REGISTRATION_API_KEY,
                    "1,,,,,,," + ApiConsts.SIGNUP_LOGIN_GOOGLE_PLATFORM_API_KEY +"," + authCode);
            task.execute();

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Both fields must pass; && stops at the email, so the password rules run only for a valid
     * email. Any exception counts as invalid.
     */
    private boolean isTextValid() {
        try {
            return (etEmail.isTextValid() && etPass.isTextValid());
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The email button hides the social options and the separator and shows the email form.
        if (emailLoginButton.getId() == v.getId()) {
            facebookLoginLayout.setVisibility(View.GONE);
            googleLoginLayout.setVisibility(View.GONE);
            emailLoginButton.setVisibility(View.GONE);
            loginOrSeparator.setVisibility(View.GONE);
            emailLoginLayout.setVisibility(View.VISIBLE);
        }
        // Checked after the block above, so the email-form controls respond only once that form
        // has been revealed.
        if (emailLoginLayout.getVisibility() == View.VISIBLE) {
            if(v.getId() == R.id.tv_edit_user_info){
                ((AccountActivity)getActivity()).showEditUserInfo();
            }
            if(v.getId() == R.id.tv_forgot_pass){
                ((AccountActivity)getActivity()).showForgotPassword();
            }
            if(v.getId() == R.id.signup_btn){
                ((AccountActivity)getActivity()).showSignUpPageLand();
            }
            if (v.getId() == R.id.login_btn) {
                if (isTextValid()) {
                    ((AccountActivity)getActivity()).handlePreLoader(true);
                    // Email login sends "1,email,password" under the "GUI" key, after both fields
                    // pass validation.
                    UserUrlTask task = new UserUrlTask(new UserLoginSignUpListener(getActivity(), getContext()), "GUI", "1," + etEmail.getText() + "," + etPass.getText());
                    task.execute();
                }
            }
        }

        if (v.getId() == R.id.login_facebook) {
            ((AccountActivity)getActivity()).handlePreLoader(true);
            // The tap is passed on to the SDK's LoginButton, whose callback registered in
            // onViewCreated receives the outcome.
            loginButton.performClick();
        }

        if (v.getId() == R.id.sign_in_button || v.getId() == R.id.login_google) {
            ((AccountActivity)getActivity()).handlePreLoader(true);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The Google sign-in screen returns through onActivityResult with RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_page_layout, container, false);
        if (getActivity() instanceof AccountActivity){
            ((AccountActivity) getActivity()).handleBackground(true);
        }
        ((AccountActivity) getActivity()).setTitle("Login");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "LOGIN PAGE OPEN", "", 1);
        view.findViewById(R.id.tv_forgot_pass).setOnClickListener(this);
        view.findViewById(R.id.signup_btn).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.signup_btn).setOnClickListener(this);
        view.findViewById(R.id.login_facebook).setOnClickListener(this);
        view.findViewById(R.id.login_google).setOnClickListener(this);
        loginButton = view.findViewById(R.id.login_button);
        emailLoginLayout = view.findViewById(R.id.ll_email_login);
        // The email form starts hidden; the email button in onClick is the only code here that
        // shows it.
        emailLoginLayout.setVisibility(View.GONE);
        facebookLoginLayout = view.findViewById(R.id.login_facebook);
        googleLoginLayout = view.findViewById(R.id.login_google);
        emailLoginButton = view.findViewById(R.id.login_email);
        loginOrSeparator = view.findViewById(R.id.login_or_separator);
        emailLoginButton.setOnClickListener(this);
        etPass = view.findViewById(R.id.etPass);
        etEmail = view.findViewById(R.id.etEmail);

        // The first rule uses a minimum of 7 from EditTextRuleFactory together with a maximum of
        // 20.
        etPass.addRule("must be longer than 8", EditTextRuleFactory.getMinCharsRuls(7));
        etPass.addRule("must be shorter than 20", EditTextRuleFactory.getMaxCharsRuls(20));
        etEmail.addRule("Email not valid!", EditTextRuleFactory.getIsValidEmailRule());

        try {
            // If creating the manager throws, the exception is only logged, so this field can stay
            // null.
            facebookCallBackManager = CallbackManager.Factory.create();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        // Asks Google for a server auth code plus the email and profile scopes; handleSignInResult
        // reads the auth code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(new Scope(Scopes.EMAIL), new Scope(Scopes.PROFILE))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Binding the button to this fragment makes the Facebook login result arrive in this
        // fragment's onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(facebookCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Facebook access token is sent to the registration endpoint in place
                        // of a password.
                        AccessToken accessToken = loginResult.getAccessToken();
                        UserUrlTask task = new UserUrlTask(new UserLoginSignUpListener(getActivity(), getContext()),
                                ApiConsts.USER_REGISTRATION_API_KEY,
                                "1,,,,,,," + ApiConsts.SIGNUP_LOGIN_FACEBOOK_PLATFORM_API_KEY +"," + accessToken.getToken());
                        task.execute();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }
}
