/*
 * Maps classes to Glide encoders, searched in registration order. find returns the first entry
 * whose type equals, or is a supertype of, the requested class, and null if none match. Duplicates
 * are kept, so the earlier registration wins. Both methods lock on this instance.
 */
package unnamed;

import com.bumptech.glide.load.Encoder;
import java.util.ArrayList;
import java.util.List;

public class InstanceRegistry {
    public final List<Entry<?>> entries = new ArrayList<>();

    public static final class Entry<T> {
        public final Encoder<T> handler;
        public final Class<T> type;

        public Entry(Class<T> cls, Encoder<T> handler) {
            this.type = cls;
            this.handler = handler;
        }
    }

    public synchronized <Z> Encoder<Z> find(Class<Z> cls) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) this.entries.get(i);
            // Example: with Object registered before String, find(String.class) returns the Object
            // encoder.
            if (entry.type.isAssignableFrom(cls)) {
                return entry.handler;
            }
        }
        return null;
    }

    public synchronized <Z> void register(Class<Z> cls, Encoder<Z> handler) {
        this.entries.add(new Entry(cls, handler));
    }
}
