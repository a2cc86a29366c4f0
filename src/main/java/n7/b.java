/*
 * Three static methods that pass their arguments unchanged to static methods of other classes and
 * return those results.
 */
package n7;

import app.function.p_2;

public final class b extends d_2 {

    public static m7.d_2 a(final p_2 block, final Object object, final m7.d_2 transform) {
        return c_2.a(block, object, transform);
    }

    public static m7.d_2 b(final m7.d_2 transform) {
        return c_2.b(transform);
    }

    public static Object c() {
       return d_2.c();
    }
}
