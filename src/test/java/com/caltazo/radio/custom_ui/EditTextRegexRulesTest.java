/*
 * Checks EditTextRegex with rules from EditTextRuleFactory, one field per test built from the
 * application context with an empty attribute set. Each check sets text and reads isTextValid, and
 * values on each side of a limit pin which bound is inclusive.
 */
package com.caltazo.radio.custom_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.caltazo.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextRegexRulesTest {

    private static EditTextRegex field(String message, EditTextRegex.EditTextRule rule) {
        EditTextRegex field = new EditTextRegex(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        field.addRule(message, rule);
        return field;
    }

    /**
     * setText comes first, so isTextValid runs the field's rules on the text just set.
     */
    private static boolean passes(EditTextRegex field, String text) {
        field.setText(text);
        return field.isTextValid();
    }

    @Test
    public void failingRuleShowsItsMessageUnderTheField() {
        EditTextRegex email = field("Email is invalid!", EditTextRuleFactory.getIsValidEmailRule());
        assertFalse(passes(email, "dana@"));
        // A failing rule's message is shown in the field's custom_tv_error view.
        assertEquals("Email is invalid!", ((TextView) email.findViewById(R.id.custom_tv_error)).getText().toString());
        assertTrue(passes(email, "dana@caltazo.invalid"));
    }

    @Test
    public void passwordLengthIsMoreThanSevenAndLessThanTwenty() {
        // With both rules on one field, 7 characters fail and 8 pass, 19 pass and 20 fail, so the
        // field accepts 8 to 19 characters.
        EditTextRegex pass = field("Must be longer than 8", EditTextRuleFactory.getMinCharsRuls(7));
        pass.addRule("Must be shorter than 20", EditTextRuleFactory.getMaxCharsRuls(20));
        assertFalse(passes(pass, "1234567"));
        assertTrue(passes(pass, "12345678"));
        assertTrue(passes(pass, "1234567890123456789"));
        assertFalse(passes(pass, "12345678901234567890"));
    }

    @Test
    public void birthYearHasFourDigitsAfterTheMinimum() {
        // 1900 itself fails, so the minimum is exclusive; 0999 has four characters yet fails on
        // the minimum, and 19888 fails on length.
        EditTextRegex year = field("Must be larger than 1900", EditTextRuleFactory.getMinYearRule(1900));
        year.addRule("Must be 4 chars", EditTextRuleFactory.getExactCharLengthRule(4));
        assertTrue(passes(year, "1988"));
        assertFalse(passes(year, "1900"));
        assertFalse(passes(year, "0999"));
        assertFalse(passes(year, "19888"));
    }

    @Test
    public void nameIsUnderFiftyCharacters() {
        // 49 characters pass and 50 fail, so the limit is exclusive.
        EditTextRegex name = field("Must be less than 50 chars", EditTextRuleFactory.getMaxCharsRuls(50));
        assertTrue(passes(name, "a".repeat(49)));
        assertFalse(passes(name, "a".repeat(50)));
    }
}
