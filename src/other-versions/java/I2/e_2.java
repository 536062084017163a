/*
 * Streams objects as JSON through Android's JsonWriter, serving both as the field sink for object
 * encoders (a–e write a name, then a value) and as the value sink for value encoders (f, g). h
 * dispatches on the runtime type in a fixed order: null, numbers, byte arrays, other arrays,
 * collections, maps, registered object encoders, registered value encoders, enums, then the
 * fallback encoder. i writes one named field and recurses into h, applying the null-omission flag.
 * j rejects writes once flag a is false; the constructor sets it true.
 */
package I2;

import G2.g;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class e_2 implements G2.e_2, g {
    /**
     * Object encoders keyed by exact class, since lookup uses value.getClass(); a subclass finds
     * no entry.
     */
    public final HashMap c;
    public final JsonWriter b;
    public final HashMap d;
    public final a_2 e;
    /**
     * When true, null fields are dropped entirely, name included.
     */
    public final boolean f;
    public final boolean a;

    public e_2(Writer writer, HashMap objectEncoders, HashMap valueEncoders, a_2 fallbackEncoder, boolean omitNulls) {
        this.a = true;
        this.b = new JsonWriter(writer);
        this.c = objectEncoders;
        this.d = valueEncoders;
        this.e = fallbackEncoder;
        this.f = omitNulls;
    }

    /**
     * Each primitive field writer checks j before the name and again before the value, and returns
     * this so calls can chain.
     */
    @Override
    public final G2.e_2 a(G2.c_2 field, double value) throws IOException {
        String name = field.a;
        j();
        this.b.name(name);
        j();
        this.b.value(value);
        return this;
    }

    @Override
    public final G2.e_2 b(G2.c_2 field, int value) throws IOException {
        String name = field.a;
        j();
        this.b.name(name);
        j();
        this.b.value(value);
        return this;
    }

    @Override
    public final G2.e_2 c(G2.c_2 field, long value) throws IOException {
        String name = field.a;
        j();
        this.b.name(name);
        j();
        this.b.value(value);
        return this;
    }

    @Override
    public final G2.e_2 d(G2.c_2 field, boolean value) throws IOException {
        String name = field.a;
        j();
        this.b.name(name);
        j();
        this.b.value(value);
        return this;
    }

    @Override
    public final G2.e_2 e(G2.c_2 field, Object value) throws IOException {
        i(value, field.a);
        return this;
    }

    @Override
    public final g f(String value) throws IOException {
        j();
        this.b.value(value);
        return this;
    }

    @Override
    public final g g(boolean value) throws IOException {
        j();
        this.b.value(value);
        return this;
    }

    public final e_2 h(Object value) {
        try {
            int index = 0;
            if (value == null) {
                this.b.nullValue();
            } else {
                if (value instanceof Number) {
                    this.b.value((Number) value);
                    return this;
                }
                if (value.getClass().isArray()) {
                    if (value instanceof byte[]) {
                        byte[] bytes = (byte[]) value;
                        j();
                        // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
                        this.b.value(Base64.encodeToString(bytes, 2));
                        return this;
                    }
                    // Primitive arrays are written element by element; Number[] and Object[]
                    // elements recurse through h, so null and nested values follow the same rules
                    // as top-level ones.
                    this.b.beginArray();
                    if (value instanceof int[]) {
                        int[] ints = (int[]) value;
                        int length = ints.length;
                        while (index < length) {
                            this.b.value(ints[index]);
                            index++;
                        }
                    } else if (value instanceof long[]) {
                        long[] longs = (long[]) value;
                        int length = longs.length;
                        while (index < length) {
                            long element = longs[index];
                            j();
                            this.b.value(element);
                            index++;
                        }
                    } else if (value instanceof double[]) {
                        double[] doubles = (double[]) value;
                        int length = doubles.length;
                        while (index < length) {
                            this.b.value(doubles[index]);
                            index++;
                        }
                    } else if (value instanceof boolean[]) {
                        boolean[] booleans = (boolean[]) value;
                        int length = booleans.length;
                        while (index < length) {
                            this.b.value(booleans[index]);
                            index++;
                        }
                    } else if (value instanceof Number[]) {
                        Number[] numbers = (Number[]) value;
                        int length = numbers.length;
                        while (index < length) {
                            Number number = numbers[index];
                            index++;
                            h(number);
                        }
                    } else {
                        Object[] objects = (Object[]) value;
                        int length = objects.length;
                        while (index < length) {
                            Object element = objects[index];
                            index++;
                            h(element);
                        }
                    }
                    this.b.endArray();
                    return this;
                }
                if (value instanceof Collection) {
                    Collection collection = (Collection) value;
                    this.b.beginArray();
                    Iterator iterator = collection.iterator();
                    while (iterator.hasNext()) {
                        h(iterator.next());
                    }
                    this.b.endArray();
                    return this;
                }
                if (value instanceof Map) {
                    this.b.beginObject();
                    Iterator iterator = ((Map) value).entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Object key = entry.getKey();
                        // A non-String key fails the cast and is reported as G2.b_2 naming the key
                        // and its class.
                        try {
                            // Entries go through i, so with f set, entries whose value is null are
                            // left out.
                            i(entry.getValue(), (String) key);
                        } catch (ClassCastException e) {
                            throw new G2.b_2(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                        }
                    }
                    this.b.endObject();
                    return this;
                }
                HashMap objectEncoders = this.c;
                // Object encoders win over value encoders for the same class; the encoder writes
                // its fields back into this through a–e, between the braces opened and closed
                // here.
                G2.a_2 objectEncoder = (G2.d_2) objectEncoders.get(value.getClass());
                if (objectEncoder != null) {
                    this.b.beginObject();
                    objectEncoder.a(value, this);
                    this.b.endObject();
                    return this;
                }
                HashMap valueEncoders = this.d;
                G2.a_2 valueEncoder = (G2.f_2) valueEncoders.get(value.getClass());
                if (valueEncoder != null) {
                    valueEncoder.a(value, this);
                    return this;
                }
                // Enums with no registered encoder are written as getNumber() when they implement
                // f_2, otherwise by name().
                if (value instanceof Enum) {
                    if (value instanceof f_2) {
                        int number = ((f_2) value).getNumber();
                        j();
                        this.b.value(number);
                        return this;
                    }
                    String enumName = ((Enum) value).name();
                    j();
                    this.b.value(enumName);
                    return this;
                }
                this.b.beginObject();
                this.e.a(value, this);
                throw null;
            }
            return this;
        } catch (Throwable thrown) {
            // Any throwable, including IOException from JsonWriter, leaves unchanged through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * With f false, field "x" holding null writes "x":null; with f true nothing is written for it.
     */
    public final e_2 i(Object value, String name) throws IOException {
        if (this.f) {
            if (value == null) {
                return this;
            }
            j();
            this.b.name(name);
            h(value);
            return this;
        }
        j();
        this.b.name(name);
        if (value == null) {
            this.b.nullValue();
            return this;
        }
        h(value);
        return this;
    }

    public final void j() {
        if (!this.a) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    // Rethrows the given exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
