package com.caltazo.radio.custom_ui;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Builds EditTextRule instances for EditTextRegex: alphanumeric patterns, an email check, length
 * bounds and a numeric year floor. Every rule rejects null or empty input, so an empty field never
 * passes. The minimum and maximum length rules use strict comparisons, while the exact-length rule
 * uses equality.
 */
public class EditTextRuleFactory {

    /**
     * The pattern allows only ASCII letters and digits and no spaces, so this rule behaves exactly
     * like getIsDigitAndNumbers.
     */
    public static EditTextRegex.EditTextRule getIsDigitAndNumbersAndSpaces(){
        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                if (TextUtils.isEmpty(input))
                    return false;
                // Pattern.matches compiles the regex on every call and requires the whole input to
                // match, so "ab c" fails on the space.
                return Pattern.matches("[a-zA-Z0-9]+", input);
            }
        };
    }

    public static EditTextRegex.EditTextRule getIsDigitAndNumbers(){
        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                if (TextUtils.isEmpty(input))
                    return false;
                return Pattern.matches("[a-zA-Z0-9]+", input);
            }
        };
    }

    public static EditTextRegex.EditTextRule getIsValidEmailRule()
    {
        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                // Uses Android's Patterns.EMAIL_ADDRESS, and the whole string must match.
                return !TextUtils.isEmpty(input) && Patterns.EMAIL_ADDRESS.matcher(input).matches();
            }
        };
    }

    public static EditTextRegex.EditTextRule getMinCharsRuls(final int minChars){
        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                // The comparison is strict: getMinCharsRuls(5) rejects "abcde" (5 characters) and
                // accepts "abcdef".
                return !TextUtils.isEmpty(input) && input.length() > minChars;
            }
        };
    }

    public static EditTextRegex.EditTextRule getExactCharLengthRule(final int length){
        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                return !TextUtils.isEmpty(input) && input.length() == length;
            }
        };
    }

    public static EditTextRegex.EditTextRule getMaxCharsRuls(final int maxChars){
        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                // Also strict: getMaxCharsRuls(10) accepts at most 9 characters.
                return !TextUtils.isEmpty(input) && input.length() < maxChars;
            }
        };
    }

    public static EditTextRegex.EditTextRule getMinYearRule(final int minYear){

        return new EditTextRegex.EditTextRule() {
            @Override
            public boolean didPassRule(String input) {
                if (TextUtils.isEmpty(input))
                    return false;

                int year = -1;

                try {
                    // With minYear 1900, "1901" passes and "1900" fails; input with spaces such as
                    // " 1950" does not parse and fails too.
                    year = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The argument is the year to exceed; a non-numeric input stays -1 and fails.
                return year > minYear;
            }
        };

    }
}
