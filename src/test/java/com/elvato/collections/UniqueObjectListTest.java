/*
 * Checks that UniqueObjectList compares by identity, refuses null and repeats, puts the newest
 * entry at index 0, returns null past the end, and keeps the remaining entry first after a
 * removal.
 */
package com.elvato.collections;

import static org.junit.Assert.*;

import org.junit.Test;

public class UniqueObjectListTest
{
    @Test
    public void keepsEachInstanceOnceNewestFirst()
    {
        UniqueObjectList list = new UniqueObjectList();
        // new String gives two distinct instances that are equal by equals, so the list's identity
        // rule can be told apart.
        String a = new String("a");
        String equalToA = new String("a");

        assertTrue(list.add(a));
        assertFalse(list.add(a));
        assertFalse(list.add(null));
        assertTrue("identity, not equals", list.add(equalToA));
        assertEquals(2, list.size());
        assertSame(equalToA, list.get(0));
        assertNull(list.get(2));

        list.remove(equalToA);
        assertEquals(1, list.size());
        assertSame(a, list.get(0));
    }
}
