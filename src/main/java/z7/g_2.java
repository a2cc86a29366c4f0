/*
 * Static pass-through methods. Each one calls the same-named static method on q_2, s_2, h_2, i_2,
 * n_2, o_2 or p_2, hands over its arguments unchanged, and passes back any result. Callers can
 * reach all of these through this one class.
 */
package z7;

import java.io.IOException;

/**
 * Extending s_2 also lets static members that s_2 exposes be named through g_2.
 */
public final class g_2 extends s_2 {
    /**
     * This method, and each other one that takes mask and obj, forwards those two values untouched
     * and never reads them itself.
     */
    public static int A(CharSequence $this$indexOf, char c, int i, boolean ignoreCase, int mask, Object obj) {
        return q_2.A($this$indexOf, c, i, ignoreCase, mask, obj);
    }

    public static int G(CharSequence $this$indexOf, String str, int i, boolean ignoreCase, int mask, Object obj) {
        return q_2.G($this$indexOf, str, i, ignoreCase, mask, obj);
    }

    public static String T(String text, char delimiter, String missingDelimiterValue, int mask, Object obj) {
        return q_2.T(text, delimiter, missingDelimiterValue, mask, obj);
    }

    public static String U(String text, String delimiter, String missingDelimiterValue, int mask, Object obj) {
        return q_2.U(text, delimiter, missingDelimiterValue, mask, obj);
    }

    public static String W(String text, char delimiter, String missingDelimiterValue, int mask, Object obj) {
        return q_2.W(text, delimiter, missingDelimiterValue, mask, obj);
    }

    public static String Z(String text, char delimiter, String missingDelimiterValue, int mask, Object obj) {
        return q_2.Z(text, delimiter, missingDelimiterValue, mask, obj);
    }

    /**
     * Returns nothing. Any IOException raised inside h_2.a propagates straight to the caller, as
     * the throws clause allows.
     */
    public static void a(Appendable appendable, Object element, t7.l_2 transform) throws IOException {
        h_2.a(appendable, element, transform);
    }

    public static String a0(String text, String delimiter, String missingDelimiterValue, int mask, Object obj) {
        return q_2.a0(text, delimiter, missingDelimiterValue, mask, obj);
    }

    public static CharSequence b0(CharSequence text) {
        return q_2.b0(text);
    }

    /**
     * Names s_2 explicitly because this method hides s_2.d0 with the same signature. An
     * unqualified d0(text) here would resolve to itself and recurse without end.
     */
    public static char d0(CharSequence text) {
        return s_2.d0(text);
    }

    public static String e(String s) {
        return i_2.e(s);
    }

    public static Double f(String s) {
        return n_2.f(s);
    }

    public static Integer g(String s) {
        return o_2.g(s);
    }

    public static Long i(String s) {
        return o_2.i(s);
    }

    public static String k(String s) {
        return p_2.k(s);
    }

    /**
     * startIndex and endIndex go to p_2.m as given, with no checks in this class.
     */
    public static String m(char[] chars, int startIndex, int endIndex) {
        return p_2.m(chars, startIndex, endIndex);
    }

    public static boolean n(String s, String other, boolean ignoreCase) {
        return p_2.n(s, other, ignoreCase);
    }

    public static boolean o(CharSequence text) {
        return p_2.o(text);
    }

    /**
     * Unlike n, this method carries a mask and obj pair through to p_2.r along with the strings
     * and the ignoreCase flag.
     */
    public static boolean r(String s, String other, boolean ignoreCase, int mask, Object obj) {
        return p_2.r(s, other, ignoreCase, mask, obj);
    }
}
