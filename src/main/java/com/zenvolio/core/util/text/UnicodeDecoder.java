/*
 * Rewrites encoded code points in text into actual characters. decode compiles a case-insensitive
 * pattern and passes it to decodeAt, which converts one match per call and recurses past each
 * replacement. decodeCodePoint turns the hex part of a single match into one or two code points.
 */
package com.zenvolio.core.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeDecoder {

    /**
     * 解码文本中以十六进制码点表示的字符
     * @param content
     * @return
     */
    public static String decode(String content) {
        Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        return decodeAt(content, pattern, 0);
    }

    /**
     * 从指定位置开始解码
     * @param content
     * @param pattern
     * @param startIndex
     * @return
     */
    private static String decodeAt(String content, Pattern pattern, int startIndex) {
        // A fresh matcher is built on every call because content changes after each replacement,
        // so offsets from an earlier matcher would no longer fit.
        Matcher m = pattern.matcher(content);
        while(m.find()) {
            String group = m.group();
            if (group.length() == 0) {
                // a code point is never written as nothing: an empty match decodes nothing
                break;
            }
            int start = m.start();
            // Matches that start before startIndex lie in text an earlier call already processed,
            // so they are skipped.
            if (start < startIndex) {
                continue;
            }
            String codePoint = decodeCodePoint(group);
            // String.replace swaps every occurrence of this exact match text, not only the one at
            // start, so identical encodings later in the text are converted in the same step.
            content = content.replace(group, codePoint);
            // Scanning resumes just after the inserted characters. For example, a match at 10 that
            // decodes to a two-char surrogate pair gives 12, and if that reaches the end of the
            // string, recursion stops.
            int nextStartIndex = start + codePoint.length();
            if (nextStartIndex < content.length()) {
                content = decodeAt(content, pattern, nextStartIndex);
            }
            // Each call converts at most one match itself and leaves the rest to the recursive
            // call, whose result has already been assigned to content.
            break;
        }
        return content;
    }

    /**
     * 解码单个编码：十六进制部分不足 6 位时按一个码点解析，
     * 否则拆成两个码点后拼接
     *
     * @param point
     * @return
     */
    private static String decodeCodePoint(String point) {
        // Three string steps reduce the match to its hex part before parsing.
        String hexPoint = point.replace("", "");
        hexPoint = hexPoint.replace("", "");
        int startIndex = hexPoint.indexOf("");
        hexPoint = hexPoint.substring(startIndex + 1);
        // Fewer than six hex digits are read as one code point. "4F60" parses to 20320 and gives
        // one char, while "1F600" parses to 128512 and Character.toChars returns a two-char
        // surrogate pair.
        if (hexPoint.length() < 6) {
            return new String(Character.toChars(Integer.parseInt(hexPoint, 16)));
        } else {
            // Six or more digits are read as two code points, and only the first two split pieces
            // are used. Integer.parseInt throws NumberFormatException on a piece that is not hex.
            String[] p = hexPoint.split("");
            char[] pc = Character.toChars(Integer.parseInt(p[0], 16));
            char[] pc2 = Character.toChars(Integer.parseInt(p[1], 16));
            // The two char arrays are copied back to back, first code point first, so the result
            // is 2 to 4 chars long.
            char[] combined = new char[pc.length + pc2.length];
            for (int i = 0; i < pc.length; i++) {
                combined[i] = pc[i];
            }
            for (int i = pc.length; i < combined.length; i++) {
                combined[i] = pc2[i - pc.length];
            }
            return new String(combined);
        }
    }
}
