/*
 * Orders languages by a fixed list of preferred codes, matched without regard to case. Null or
 * unlisted codes are placed after all listed ones.
 */
package com.fenvozo.livestore.utils;

import com.fenvozo.livestore.models.LanguageModel;

import java.util.Comparator;

public final class LandeNexLanguageComparator implements Comparator<LanguageModel> {
    @Override
    public int compare(LanguageModel left, LanguageModel right) {
        // Ranks fall between 0 and 100, so the subtraction cannot overflow. For example, hr
        // against de gives 0 - 2 = -2, putting hr first. Unlisted codes all rank 100 and tie, so
        // their relative order depends on how the sort treats equal elements.
        return rank(left.getCode()) - rank(right.getCode());
    }

    private static int rank(String code) {
        if (code == null) return 100;
        if ("hr".equalsIgnoreCase(code)) return 0;
        if ("en".equalsIgnoreCase(code)) return 1;
        if ("de".equalsIgnoreCase(code)) return 2;
        if ("es".equalsIgnoreCase(code)) return 3;
        if ("it".equalsIgnoreCase(code)) return 4;
        if ("fr".equalsIgnoreCase(code)) return 5;
        if ("pt".equalsIgnoreCase(code)) return 6;
        if ("tr".equalsIgnoreCase(code)) return 7;
        if ("gr".equalsIgnoreCase(code)) return 8;
        if ("bg".equalsIgnoreCase(code)) return 9;
        if ("uk".equalsIgnoreCase(code)) return 10;
        if ("ar".equalsIgnoreCase(code)) return 11;
        if ("da".equalsIgnoreCase(code)) return 12;
        if ("hi".equalsIgnoreCase(code)) return 13;
        return 100;
    }
}
