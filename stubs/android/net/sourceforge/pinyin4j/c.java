/*
 * Stand-in under the obfuscated name the code imports for pinyin4j's PinyinHelper (no registry
 * serves that build); it hands on to the real pinyin4j class. a(char, format) =
 * toHanyuPinyinStringArray: the readings of one Chinese character, null for other characters.
 */
package net.sourceforge.pinyin4j;

import net.sourceforge.pinyin4j.format.b_2;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class c {
    public static String[] a(char ch, b_2 format) throws BadHanyuPinyinOutputFormatCombination {
        return PinyinHelper.toHanyuPinyinStringArray(ch, format.format);
    }
}
