/*
 * Wraps an inflated EditText and an error TextView in a LinearLayout and checks the text against
 * named rules on every change. Callers register rules with addRule, keyed by the message to show
 * when a rule fails. The text watcher runs the rules, stores the outcome in mIsTextValid and
 * animates the error label in or out. XML attributes can set the input type and hint, and getText,
 * setText and isTextValid give the rest of the app access to the field.
 */
package com.caltazo.radio.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltazo.radio.R;

import java.util.HashMap;

public class EditTextRegex extends LinearLayout {

    /**
     * A rule returns true when the input is acceptable; an exception thrown from a rule is
     * swallowed by the watcher and counts as a pass.
     */
    public interface EditTextRule {
        boolean didPassRule(String input);
    }

    private EditText mEtInput;
    private TextView mTvError;
    private boolean mIsTextValid;
    /**
     * Keyed by error message, so adding a second rule with the same message replaces the first.
     * HashMap iteration order, not insertion order, decides which rule is reported when several
     * fail.
     */
    private HashMap<String, EditTextRule> rulesArr = new HashMap<>();

    // Functions ---------------------------------------------------------------
    ///////////////////////////////////////////////////////////////////////////
    // Creation
    ///////////////////////////////////////////////////////////////////////////
    public EditTextRegex(Context ctx) {
        // Only the constructors that take attributes call handleAttributes, so a view built in
        // code keeps the default input type and hint and never gets the Open Sans font.
        super(ctx);
        initialize();
    }

    public EditTextRegex(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        handleAttributes(attrs, 0);
    }

    public EditTextRegex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
        handleAttributes(attrs, defStyle);
    }

    ///////////////////////////////////////////////////////////////////////////
    // View creation
    ///////////////////////////////////////////////////////////////////////////

    private void initialize(){

        // Any existing children are removed first so that the inflated layout is the only child.
        this.removeAllViews();

        // During construction the view has no parent yet, and attachToRoot is false, so the layout
        // is added explicitly with addView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_edit_text, (ViewGroup)getParent(), false);
        mEtInput = (EditText) view.findViewById(R.id.custom_et_input);
        mTvError = (TextView) view.findViewById(R.id.custom_tv_error);

        this.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        mEtInput.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        mEtInput.setTextColor(Color.WHITE);
        mEtInput.setHintTextColor(Color.parseColor("#9b9b9b"));

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Blank or whitespace-only text returns early, so clearing the field leaves
                // mIsTextValid and the label as they were after the last non-blank check; before
                // any typing mIsTextValid is false.
                if (TextUtils.isEmpty(s.toString().trim()))
                    return;

                // The first failing rule's message becomes the error shown
                String errorMsg = null;
                for (String msg : rulesArr.keySet()){
                    try {
                        // Each rule receives the untrimmed text, even though the blank test above
                        // trims it.
                        if (!rulesArr.get(msg).didPassRule(s.toString()))
                            errorMsg = msg;
                    }catch (Exception ex){}
                    if (!TextUtils.isEmpty(errorMsg))
                        break;
                }
                // When no rule fails, errorMsg stays null and the label text is cleared.
                mTvError.setText(errorMsg);

                // Example: with the single rule "Too short" built from getMinCharsRuls(5), typing
                // "abc" fails it, so errorMsg becomes "Too short", mIsTextValid becomes false and
                // showError(true) runs.
                boolean isError = !TextUtils.isEmpty(errorMsg);
                mIsTextValid = !isError;

                showError(isError);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void handleAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a  =   getContext().obtainStyledAttributes(attrs,
                R.styleable.EditTextRegex, defStyle,0);
        // An inputType of 0 means the attribute is absent, so the EditText keeps the input type
        // from its layout.
        int inputType = a.getInt(R.styleable.EditTextRegex_android_inputType,0);
        if (inputType!=0){
            mEtInput.setInputType(inputType);
        }

        String hint = a.getString(R.styleable.EditTextRegex_android_hint);
        if (!TextUtils.isEmpty(hint)){
            mEtInput.setHint(hint);
        }

        // The font is applied no matter which attributes are set.
        Typeface newFont = ResourcesCompat.getFont(getContext(), R.font.open_sans);
        mEtInput.setTypeface(newFont);

        // Recycling returns the TypedArray to the pool, so it must not be read after this call.
        a.recycle();
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI Updates
    ///////////////////////////////////////////////////////////////////////////
    private void showError(boolean show){
        if (show){
            // The scale check stops the grow and shake from replaying while the error is already
            // visible, so typing on with a failing rule shakes the whole view once rather than on
            // every key.
            if (mTvError.getScaleY() != 1.0f){
                mTvError.animate()
                        .scaleY(1.0f)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

                YoYo.with(Techniques.Shake)
                        .duration(600)
                        .repeat(0)
                        .playOn(this);
            }
        }else{
            // The hide animation likewise runs only when the label is not already collapsed.
            if (mTvError.getScaleY() != 0.0f){
                mTvError.animate()
                        .scaleY(0.0f)
                        .setDuration(500)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////////////////////
    public void addRule(String msg, EditTextRule rule){
        // A rule added after text has been entered is not applied until the next text change.
        rulesArr.put(msg, rule);
    }

    public String getText(){
        // Falls back to an empty string if reading the field throws.
        String text = "";
        try {
            text = mEtInput.getText().toString();
        }catch (Exception ex){}

        return text;
    }

    public boolean isTextValid(){
        return mIsTextValid;
    }

    public void setText(String text){
        // Null or empty text is ignored, so this method cannot clear the field; a non-empty value
        // fires the watcher and revalidates.
        if (TextUtils.isEmpty(text))
            return;

        mEtInput.setText(text);
    }

}
