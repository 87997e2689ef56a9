// Stand-in for the shaded protobuf runtime: com.google.protobuf.RepeatedFieldBuilder. Each element
// sits in a bm whose parent is this list; the list views are live. Comments give protobuf's names.
package welvilio.g;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;

public final class bi<M extends aF, B extends aG, I> implements aI {
    private aI parent;
    private boolean clean;
    private final List<bm<M, B, I>> items = new ArrayList<>();

    // The messages are always copied into holders, so the list's mutable flag is not needed.
    public bi(List<M> messages, boolean isMessagesListMutable, aI parent, boolean clean) {
        this.parent = parent;
        this.clean = clean;
        a(messages);
    }

    @Override public void a() { changed(); } // markDirty
    public void b() { parent = null; } // dispose
    public int c() { return items.size(); } // getCount
    public boolean d() { return items.isEmpty(); } // isEmpty
    public List<M> g() { return view(this::a); } // getMessageList
    public List<B> h() { return view(this::b); } // getBuilderList
    public List<I> i() { return view(this::c); } // getMessageOrBuilderList
    public M a(int index) { return items.get(index).c(); } // getMessage
    public B b(int index) { return items.get(index).e(); } // getBuilder
    public I c(int index) { return items.get(index).f(); } // getMessageOrBuilder
    public bi<M, B, I> a(M message) { return b(items.size(), message); } // addMessage
    public B b(M message) { return c(items.size(), message); } // addBuilder

    /** clear() */
    public void e() {
        items.forEach(bm::b);
        items.clear();
        changed();
    }

    /** build(): the built messages, read-only. */
    public List<M> f() {
        clean = true;
        List<M> result = new ArrayList<>(items.size());
        items.forEach(item -> result.add(item.d()));
        return Collections.unmodifiableList(result);
    }

    /** remove(int) */
    public void d(int index) {
        items.remove(index).b();
        changed();
    }

    /** setMessage(int, M) */
    public bi<M, B, I> a(int index, M message) {
        items.get(index).a(message);
        changed();
        return this;
    }

    /** addMessage(int, M) */
    public bi<M, B, I> b(int index, M message) {
        items.add(index, new bm<>(message, this, clean));
        changed();
        return this;
    }

    /** addBuilder(int, M) */
    public B c(int index, M message) {
        bm<M, B, I> item = new bm<>(message, this, clean);
        items.add(index, item);
        changed();
        return item.e();
    }

    /** addAllMessages(Iterable) */
    public bi<M, B, I> a(Iterable<? extends M> messages) {
        for (M message : messages) {
            items.add(new bm<>(message, this, clean));
        }
        changed();
        return this;
    }

    private <T> List<T> view(IntFunction<T> element) {
        return new AbstractList<T>() {
            @Override public T get(int index) { return element.apply(index); }
            @Override public int size() { return items.size(); }
        };
    }

    private void changed() {
        if (clean && parent != null) {
            parent.a();
            clean = false;
        }
    }
}
