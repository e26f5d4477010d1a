/*
 * Tests that the owner registry is a single shared instance, and that isKnown matches a
 * four-letter prefix only when it equals a listed entry exactly, in case and in length. Null and
 * the empty string are not known.
 */
package com.zaldalor.shipping.general.ocr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContainerOwnerRegistryTest {

    private final ContainerOwnerRegistry registry = ContainerOwnerRegistry.getInstance();

    @Test
    public void knowsListedPrefixesOnly() {
        assertSame(registry, ContainerOwnerRegistry.getInstance());
        assertTrue(registry.isKnown("ABCU"));
        assertTrue(registry.isKnown("MSCU"));
        assertFalse(registry.isKnown("ZZZZ"));
        // ABCD shares its first three letters with ABCU but is not known, so all four letters must
        // match.
        assertFalse(registry.isKnown("ABCD"));
        assertFalse(registry.isKnown(null));
        assertFalse(registry.isKnown(""));
    }

    @Test
    public void matchIsExactInCaseAndLength() {
        assertFalse(registry.isKnown("abcu"));
        assertFalse(registry.isKnown("AbCU"));
        assertFalse(registry.isKnown(" ABCU"));
        assertFalse(registry.isKnown("ABCU1"));
        assertFalse(registry.isKnown("ABC"));
    }
}
