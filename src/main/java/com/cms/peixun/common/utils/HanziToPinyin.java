package com.cms.peixun.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits text into tokens for sorting and searching names: each Chinese character becomes a
 * PINYIN token with its pinyin (upper case, no tones, first reading), runs of Latin letters and
 * digits a LATIN token, and any other run an UNKNOWN token. Spaces separate tokens.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN or UNKNOWN */
        public int type;
        /** the text as written */
        public String source;
        /** the pinyin for PINYIN, else the source */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static final HanziToPinyin instance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static HanziToPinyin getInstance() {
        return instance;
    }

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Pinyin of one character, or null when it is not a Chinese character. */
    public String toPinyin(char c) {
        try {
            String[] readings;
            synchronized (format) {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            }
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    public List<Token> get(String input) {
        List<Token> tokens = new ArrayList<>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == ' ') {
                flush(tokens, run, runType);
                runType = 0;
                continue;
            }
            String pinyin = c < 128 ? null : toPinyin(c);
            if (pinyin != null) {
                flush(tokens, run, runType);
                runType = 0;
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                continue;
            }
            int type = (c < 128 && Character.isLetterOrDigit(c)) ? Token.LATIN : Token.UNKNOWN;
            if (type != runType) {
                flush(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        flush(tokens, run, runType);
        return tokens;
    }

    private static void flush(List<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String s = run.toString();
            tokens.add(new Token(type, s, type == Token.LATIN ? s.toUpperCase(Locale.US) : s));
            run.setLength(0);
        }
    }
}
