package com.welvitix.util;

import java.util.ArrayList;
import java.util.List;

public final class FullwidthHeuristic {

    /** Full-width forms / wide punctuation that should usually be escaped. */
    private static boolean isFullwidthFormsOrCJKPunct(int cp) {
        return
            cp == 0x3000 ||                         // IDEOGRAPHIC SPACE
            (cp >= 0x3001 && cp <= 0x303F) ||       // CJK Symbols and Punctuation (subset)
            (cp >= 0xFF01 && cp <= 0xFF60) ||       // FULLWIDTH! ... FULLWIDTH ~
            (cp >= 0xFFE0 && cp <= 0xFFE6);         // Fullwidth ¢£¬¯ etc.
    }

    /** Halfwidth katakana are normal width (UAX #11 says H). */
    private static boolean isHalfwidthKatakana(int cp) {
        return cp >= 0xFF61 && cp <= 0xFF9F; // ｡ ... ﾟ
    }

    /** Halfwidth Hangul Jamo are normal width (UAX #11 says H). */
    private static boolean isHalfwidthHangulJamo(int cp) {
        return cp >= 0xFFA0 && cp <= 0xFFDC; // ﾠ ... ￜ (common range)
    }

    /** Wide script heuristic similar to UAX #11 W (ignoring EAW). */
    private static boolean isWideScript(int cp) {
        Character.UnicodeScript sc = Character.UnicodeScript.of(cp);

        switch (sc) {
            case HAN:
                return true;
            case HIRAGANA:
                return true;
            case KATAKANA:
                // Most halfwidth katakana carry the KATAKANA script, so this range check is what
                // keeps them normal width.
                return !isHalfwidthKatakana(cp); // exclude FF61..FF9F
            case HANGUL:
                return !isHalfwidthHangulJamo(cp); // exclude FFA0..FFDC
            default:
                return false;
        }
    }

    /** True if the string contains any full-width or wide-script characters (UAX #11 semantics, ignoring EAW). */
    public static boolean hasFullwidth(String s) {
        // Tests whole code points, so a supplementary character counts once rather than as two
        // surrogates.
        return s.codePoints().anyMatch(cp -> isFullwidthFormsOrCJKPunct(cp) || isWideScript(cp));
    }

    /** Returns the code points that triggered a full-width/wide detection. */
    public static List<Integer> fullwidthCodePoints(String s) {
        // Follows string order and keeps duplicates.
        List<Integer> out = new ArrayList<>();
        s.codePoints().forEach(cp -> {
            if (isFullwidthFormsOrCJKPunct(cp) || isWideScript(cp)) out.add(cp);
        });
        return out;
    }

    public static void main(String[] args) {

        // NOT full-width (halfwidth katakana name)
        String halfwidthName = "\uff80\uff85\uff76 \uff80\uff9b\uff73";
        System.out.println(hasFullwidth(halfwidthName)); // false

        // IS full-width (ideographic space + CJK)
        String fullwidthName = "\u4f50\u85e4\u3000\u82b1\u5b50";
        System.out.println(hasFullwidth(fullwidthName)); // true
    }
}
