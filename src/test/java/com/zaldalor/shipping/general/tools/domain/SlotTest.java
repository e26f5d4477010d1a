/*
 * Exercises Slot parsing, validity and two-digit formatting with plain JUnit assertions. Each test
 * builds slots from text or integers and checks the getters, isEmpty, isValid and the string
 * conversions.
 */
package com.zaldalor.shipping.general.tools.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlotTest {

    @Test
    public void parsesPartsAndPlaceholders() {
        // "__" marks an absent part: it parses to null while the numbers on either side still
        // parse.
        Slot slot = new Slot("12 __ 84");
        assertEquals(Integer.valueOf(12), slot.getBay());
        assertNull(slot.getStack());
        assertEquals(Integer.valueOf(84), slot.getTier());

        // A non-numeric token such as "ab" becomes null, and so does a part that has no token at
        // all, the tier here.
        Slot partial = new Slot("ab 3");
        assertNull(partial.getBay());
        assertEquals(Integer.valueOf(3), partial.getStack());
        assertNull(partial.getTier());

        assertEquals(Integer.valueOf(82), new Slot("5", "__", "82").getTier());
        assertEquals(Integer.valueOf(1), new Slot("01 02 04 extra").getBay());
        assertTrue(new Slot((String) null).isEmpty());
        assertTrue(new Slot("").isEmpty());
        // A slot counts as empty when all three parts end up null, whether the input is null,
        // blank, or only placeholders and non-numbers.
        assertTrue(new Slot("__ x __").isEmpty());
    }

    @Test
    public void validityFollowsRangesEvenTiersAndTheDummySlot() {
        // Accepted tiers here are all even (02, 22, 70, 98). Tiers 83, 00, 24 and 68 fail, bay 00
        // fails and stack 23 fails.
        assertTrue(new Slot("01 00 02").isValid());
        assertTrue(new Slot("99 22 98").isValid());
        assertTrue(new Slot("40 10 22").isValid());
        assertTrue(new Slot("40 10 70").isValid());
        assertTrue(new Slot("99 99 99").isValid());

        assertFalse(new Slot("00 10 84").isValid());
        assertFalse(new Slot("40 23 84").isValid());
        assertFalse(new Slot("40 10 83").isValid());
        assertFalse(new Slot("40 10 24").isValid());
        assertFalse(new Slot("40 10 68").isValid());
        assertFalse(new Slot("40 10 00").isValid());
        // 99 99 99 passes although tier 99 is odd, yet 99 99 98 fails, so all-nines is judged
        // apart from the range rules.
        assertFalse(new Slot("99 99 98").isValid());
        assertFalse(new Slot("40 __ 84").isValid());
        assertFalse(new Slot("").isValid());
    }

    @Test
    public void formatsWithPaddingAndPlaceholders() {
        assertEquals("05 __ 82", new Slot(5, null, 82).convertToString());
        assertEquals("05 __ 82", new Slot("5 __ 82").convertToString());
        assertEquals("12 07 __", new Slot(12, 7, -1).convertToString());
        // All-null parts give a null string rather than "__ __ __", while the per-part getters
        // give "" for a null part.
        assertNull(new Slot((Integer) null, null, null).convertToString());

        Slot slot = new Slot(7, null, 10);
        assertEquals("07", slot.getBayToString());
        assertEquals("", slot.getStackToString());
        assertEquals("10", slot.getTierToString());
    }
}
