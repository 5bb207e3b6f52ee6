/*
 * Tests KeyValue's handling of a JSON object of key-to-value pairs. list reads the pairs, and sort
 * orders them by value. filter keeps the listed keys, and findByKey looks one up. Text that does
 * not parse gives empty lists.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmelix.ions_for_parents.classes.KeyValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueTest {
    /**
     * Keys in value order 5, 7, 3, so sorting by value must differ from key order.
     */
    public static final String CLASSES = "{\"3\":\"zebra\",\"5\":\"Apple\",\"7\":\"mango\"}";

    public static String values(List<KeyValue> keyValues) {
        // The expected strings show that a list prints as its values.
        return keyValues.toString();
    }

    @Test
    public void listAndSortReadAJsonObjectsPairs() {
        List<KeyValue> list = KeyValue.list(CLASSES);
        assertEquals(3, list.size());
        // findByKey takes an ArrayList, hence the copy.
        assertEquals("Apple", KeyValue.findByKey("5", new ArrayList<>(list)).getValue());

        // Sorting is by value and case-sensitive: capitals first.
        assertEquals("[Apple, mango, zebra]", values(KeyValue.sort(CLASSES)));

        assertTrue(KeyValue.list("not json").isEmpty());
        assertTrue(KeyValue.sort("not json").isEmpty());
    }

    @Test
    public void filterKeepsTheListedKeysInTheListsOrder() {
        List<KeyValue> list = KeyValue.sort(CLASSES);
        // "3, 5" keeps Apple (5) before zebra (3), the sorted list's order, not the order the keys
        // are listed in.
        assertEquals("[Apple, zebra]", values(KeyValue.filter(list, "3, 5")));
        assertTrue(KeyValue.filter(list, "9").isEmpty());
    }

    @Test
    public void findByKeyIgnoresCaseAndGivesNullWhenAbsent() {
        ArrayList<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("Grade5", "Grade 5"));
        // Two keys differing only by case: findByKey returns the first match.
        list.add(new KeyValue("grade5", "duplicate"));
        assertEquals("Grade 5", KeyValue.findByKey("GRADE5", list).getValue());
        assertNull(KeyValue.findByKey("Grade6", list));
        // A null list gives null rather than an exception.
        assertNull(KeyValue.findByKey("Grade5", null));
        // compare ignores case, unlike compareTo.
        assertTrue(new KeyValue("a", "apple").compare(new KeyValue("a", "apple"), new KeyValue("b", "Banana")) < 0);
        assertTrue(new KeyValue("a", "apple").compareTo(new KeyValue("b", "Banana")) > 0);
    }
}
