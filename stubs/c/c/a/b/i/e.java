// Stand-in: a Play services task's success listener, written from its callers.
package c.c.a.b.i;

public interface e<T> {
    void a(T result);
}
