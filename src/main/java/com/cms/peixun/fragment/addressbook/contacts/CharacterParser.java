package com.cms.peixun.fragment.addressbook.contacts;

import com.cms.peixun.common.utils.HanziToPinyin;

import java.util.Locale;

/**
 * Spells Chinese text in pinyin for the address book's letters and search.
 */
public class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * The text with each Chinese character replaced by its pinyin in lower case, without tones:
     * "张三a" gives "zhangsana". Other characters stay as they are.
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        HanziToPinyin converter = HanziToPinyin.getInstance();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = c < 128 ? null : converter.toPinyin(c);
            sb.append(pinyin != null ? pinyin.toLowerCase(Locale.US) : String.valueOf(c));
        }
        return sb.toString();
    }
}
