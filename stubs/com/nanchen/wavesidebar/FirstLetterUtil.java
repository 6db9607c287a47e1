package com.nanchen.wavesidebar;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Stand-in for WaveSideBar's FirstLetterUtil: the
 * upper-case first letter of a Latin name or of the pinyin (pinyin4j) of a Chinese name's first
 * character, "#" for anything else.
 */
public class FirstLetterUtil {

    public static String getFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(name.trim().charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            return pinyin[0].substring(0, 1).toUpperCase();
        }
        return "#";
    }
}
