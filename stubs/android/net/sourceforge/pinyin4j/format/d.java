/*
 * Stand-in under the obfuscated name the code imports for pinyin4j's HanyuPinyinToneType (no
 * registry serves that build); it hands on to the real pinyin4j class. d.b = without tone.
 */
package net.sourceforge.pinyin4j.format;

public class d {
    public static final d b = new d(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType type;

    private d(HanyuPinyinToneType type) {
        this.type = type;
    }
}
