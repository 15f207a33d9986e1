/*
 * Checks EmailValidator.isInvalid on a well-formed address, a malformed one and an empty string.
 */
package net.lanranor.util;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The text rule that login forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void emailValidatorFlagsOnlyNonEmptyMalformedAddresses() {
        assertFalse(EmailValidator.isInvalid("ana@example.com"));
        assertTrue(EmailValidator.isInvalid("ana@"));
        // An empty string is not flagged, so a check that a field is filled has to be done
        // elsewhere.
        assertFalse(EmailValidator.isInvalid(""));
    }
}
