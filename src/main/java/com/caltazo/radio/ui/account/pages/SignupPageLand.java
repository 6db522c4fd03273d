/*
 * Shows the sign-up landing page inside AccountActivity, with routes to the log-in page, the email
 * sign-up page, Facebook and Google. onViewCreated wires the click listeners, the Facebook
 * callback manager and the Google sign-in client. onClick shows the activity's preloader and
 * starts the chosen provider's flow. Both providers report back through onActivityResult, which
 * routes by request code. Each success starts a UserUrlTask that sends the provider's token or
 * auth code to the registration API, and a UserLoginSignUpListener handles the reply.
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.tasks.listeners.UserLoginSignUpListener;
import com.caltazo.radio.ui.account.AccountActivity;

import java.util.Arrays;

public class SignupPageLand extends Fragment implements View.OnClickListener {

    /**
     * Marks the Google sign-in activity in onActivityResult; any other request code with an OK
     * result goes to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 16;
    /**
     * Registered with the LoginButton and fed the forwarded activity results; stays null if
     * creation in onViewCreated throws.
     */
    private CallbackManager facebookCallBackManager;
    private LoginButton loginButton;
    private GoogleSignInClient mGoogleSignInClient;
    private Profile profile;
    private ProfileTracker mProfileTracker;

    /**
     * getResult throws ApiException when sign-in failed, which lands in the catch, so only a
     * signed-in account reaches the registration request. The payload matches the Facebook path
     * except for the platform key and the credential appended last.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The server exchanges the auth code using the client ID requested in onViewCreated.
            String authCode = account.getServerAuthCode();
            new UserUrlTask(new UserLoginSignUpListener(getActivity(), getContext()), ApiConsts.USER_REGISTRATION_API_KEY,
                    "1,,,,,,," + ApiConsts.SIGNUP_LOGIN_GOOGLE_PLATFORM_API_KEY + "," + authCode).execute();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Attaches an empty argument bundle, since the page reads no arguments.
     */
    public static SignupPageLand newInstance() {

        Bundle args = new Bundle();

        SignupPageLand fragment = new SignupPageLand();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from either provider hides the preloader that onClick showed and stops
        // here, so the Facebook callback manager never receives it.
        if (resultCode != Activity.RESULT_OK) {
            ((AccountActivity) (getActivity())).handlePreLoader(false);
            return;
        }
        // With RESULT_OK, request code 16 is the Google intent started in onClick; every other
        // code goes to the Facebook SDK, which calls the callback registered in onViewCreated.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            ((AccountActivity) (getActivity())).showLogInPage();
        }
        if (v.getId() == R.id.signup_btn) {
            ((AccountActivity) (getActivity())).showSignUpPage();
        }

        // The click is passed to the SDK LoginButton so the read permissions and callback set on
        // it in onViewCreated apply to this flow.
        if (v.getId() == R.id.signup_facebook) {
            ((AccountActivity) (getActivity())).handlePreLoader(true);
            loginButton.performClick();
        }
        if (v.getId() == R.id.sign_in_button || v.getId() == R.id.signup_google) {
            ((AccountActivity) (getActivity())).handlePreLoader(true);
            // The account picker's result returns to onActivityResult under RC_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_landpage, container, false);
        if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).handleBackground(true);
        }
        ((AccountActivity) (getActivity())).setTitle("Sign Up");
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "SIGN UP LAND PAGE OPEN", "", 1);

        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.signup_btn).setOnClickListener(this);
        view.findViewById(R.id.signup_facebook).setOnClickListener(this);
        view.findViewById(R.id.signup_google).setOnClickListener(this);


        loginButton = view.findViewById(R.id.login_button);

        try {
            facebookCallBackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Requests a server auth code along with the email and profile scopes; handleSignInResult
        // sends that code to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(new Scope("email"), new Scope("profile"))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Sends the Facebook login result to this fragment's onActivityResult rather than the
        // activity's, which is what lets the else branch there forward it.
        loginButton.setFragment(this);
        loginButton.registerCallback(facebookCallBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string goes to the same registration API as the Google path,
                // tagged with the Facebook platform key.
                AccessToken token = loginResult.getAccessToken();

                new UserUrlTask(new UserLoginSignUpListener(getActivity(), getContext()), ApiConsts.USER_REGISTRATION_API_KEY,
                        "1,,,,,,," + ApiConsts.SIGNUP_LOGIN_FACEBOOK_PLATFORM_API_KEY + "," + token.getToken()).execute();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

}
