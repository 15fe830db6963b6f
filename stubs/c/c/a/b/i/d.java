// Stand-in: a Play services task's failure listener, written from its callers.
package c.c.a.b.i;

public interface d {
    void a(Exception e);
}
