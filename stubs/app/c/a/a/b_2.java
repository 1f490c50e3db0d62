/*
 * Replacement for the permission helper library whose source can't be had (see a_2): the handler
 * of a permission that is not granted.
 */
package c.a.a;

public interface b_2<T> {
    /**
     * @param data    the permission
     * @param request the request that is under way
     */
    void a(T data, a_2 request);

    /** A permission request under way. */
    interface a_2 {
    }
}
