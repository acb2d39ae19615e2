/*
 * Sorts contacts for the lettered address book, so rows that share a letter sit together and "#"
 * rows come last.
 */
package com.cms.peixun.fragment.addressbook.contacts;

import java.util.Comparator;

/**
 * Orders contacts by their letter, "#" after "Z", and within a letter by spelling.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = letter(o1), l2 = letter(o2);
        // Different letters decide alone. "#" is tested before compareTo because '#' comes before
        // 'A' in char order; for example, "#" against "B" gives 1.
        if (!l1.equals(l2)) {
            if (l1.equals("#")) {
                return 1;
            }
            if (l2.equals("#")) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        return spell(o1).compareTo(spell(o2));
    }

    private static String letter(SortModel m) {
        return m.sortLetters == null || m.sortLetters.length() == 0 ? "#" : m.sortLetters;
    }

    private static String spell(SortModel m) {
        if (m.sortToken != null && m.sortToken.wholeSpell != null && m.sortToken.wholeSpell.length() > 0) {
            return m.sortToken.wholeSpell.toLowerCase();
        }
        // Without a whole spelling the raw name is used, not lower-cased; a null name gives "",
        // which sorts first.
        return m.RealName == null ? "" : m.RealName;
    }
}
