/*
 * Stand-in under the obfuscated name the code imports for pinyin4j's HanyuPinyinOutputFormat (no
 * registry serves that build); it hands on to the real pinyin4j class. a(c) sets the case type,
 * a(d) the tone type.
 */
package net.sourceforge.pinyin4j.format;

public class b_2 {
    public final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public void a(c caseType) {
        format.setCaseType(caseType.type);
    }

    public void a(d toneType) {
        format.setToneType(toneType.type);
    }
}
