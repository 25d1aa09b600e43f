/*
 * Stand-in under the obfuscated name the code imports for pinyin4j's HanyuPinyinCaseType (no
 * registry serves that build); it hands on to the real pinyin4j class. c.b = lower case.
 */
package net.sourceforge.pinyin4j.format;

public class c {
    public static final c b = new c(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType type;

    private c(HanyuPinyinCaseType type) {
        this.type = type;
    }
}
