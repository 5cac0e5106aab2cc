/*
 * Tests the EmailValidator singleton on strings it must accept and reject. Also tests
 * BookingHistoryActivity.getEditTextFilter as the only filter on an EditText, through setText and
 * append.
 */
package com.dravivik.smartqueue;

import android.text.InputFilter;
import android.widget.EditText;

import com.dravivik.smartqueue.activity.BookingHistoryActivity;
import com.dravivik.smartqueue.utils.EmailValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under registration and feedback: the email check and the name / feedback field filter. */
@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    @Test
    public void emailValidatorAcceptsAddressesOnly() {
        EmailValidator validator = EmailValidator.getInstance();
        for (String ok : new String[]{"ahmad@example.com", "nur.aina+queue@mail.example.com.my", "LIM_88%x@a-b.co"}) {
            assertTrue(ok, validator.validate(ok));
        }
        // The rejected cases include the empty string, a missing or doubled @, a missing domain
        // suffix, a domain label starting with a hyphen, and inner or trailing spaces.
        for (String bad : new String[]{"", "ahmad", "ahmad@", "@example.com", "ahmad@example", "ahmad @example.com",
                "ahmad@@example.com", "ahmad@example.", "ahmad@-example.com", "ahmad@example.com "}) {
            assertFalse(bad, validator.validate(bad));
        }
    }

    @Test
    public void nameFilterKeepsLettersDigitsSpaceAndBasicPunctuation() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // setFilters replaces the field's filters, so this filter alone acts on the text.
        field.setFilters(new InputFilter[]{BookingHistoryActivity.getEditTextFilter()});

        field.setText("Ahmad bin Ali 2, Jr. ok? yes!");
        assertEquals("Ahmad bin Ali 2, Jr. ok? yes!", field.getText().toString());
        field.setText("O'Neil <b>@#\"Siti\";\n_-(Lim)/é😀");
        // The apostrophe, brackets, @, #, quotes, semicolon, newline, underscore, hyphen,
        // parentheses, slash, accented letter and emoji are dropped. Letters and spaces survive,
        // so "<b>" leaves "b".
        assertEquals("ONeil bSitiLim", field.getText().toString());
        // Appended text passes through the filter too: "&" is dropped and "a" is kept.
        field.append("&a");
        assertEquals("ONeil bSitiLima", field.getText().toString());
    }
}
