package net.lanranor.util;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The text rules that login forms and searches rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void emailValidatorFlagsOnlyNonEmptyMalformedAddresses() {
        assertFalse(EmailValidator.isInvalid("ana@example.com"));
        assertTrue(EmailValidator.isInvalid("ana@"));
        assertFalse(EmailValidator.isInvalid(""));
    }

    @Test
    public void normalizerSplitsAccentsForSearch() {
        assertEquals("Jose\u0301", StringNormalizer.normalize("José"));
        assertNull(StringNormalizer.normalize(null));
    }
}
