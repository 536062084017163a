/*
 * Value encoder whose kind, fixed at construction, picks which writer method on the g context gets
 * the value; a value of the wrong type fails its cast with ClassCastException.
 */
package I2;

import G2.g;

import java.io.IOException;

// Encodes String values (kind 0) or Boolean values (any other kind).
public final class b_2 implements G2.f_2 {
    public final int a;

    public b_2(int kind) {
        this.a = kind;
    }

    @Override
    public final void a(Object value, Object context) throws IOException {
        switch (this.a) {
            case 0:
                ((g) context).f((String) value);
                break;
            default:
                ((g) context).g((Boolean) value);
                break;
        }
    }
}
