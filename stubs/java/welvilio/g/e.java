// Stand-in for the shaded protobuf runtime: com.google.protobuf.AbstractMessageLite.Builder.
package welvilio.g;

import java.util.Collection;

public abstract class e implements be {
    /** addAll(Iterable, Collection): appends the values in order; a null value throws. */
    protected static <T> void a(Iterable<T> values, Collection<? super T> list) {
        for (T value : values) {
            if (value == null) {
                throw new NullPointerException();
            }
            list.add(value);
        }
    }
}
