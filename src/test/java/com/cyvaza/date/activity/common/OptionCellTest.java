package com.cyvaza.date.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionCellTest {

    /** A cell written with the letters (as OptionCellHelper does) reads back under the names, and the reverse. */
    @Test
    public void lettersAndNamesReadOneValue() {
        OptionCell work = new OptionCell();
        work.a = "31";
        work.b = "teacher";
        assertEquals("31", work.getId());
        assertEquals("31", work.getValue());
        assertEquals("teacher", work.getName());

        OptionCell all = new OptionCell();
        all.setId("0");
        all.setName("all");
        all.setChecked(true);
        assertEquals("0", all.a);
        assertEquals("0", all.id);
        assertEquals("all", all.b);
        assertEquals("all", all.name);
        assertEquals("all", all.text);
        assertTrue(all.d && all.selected && all.checked && all.isSelected);
    }
}
