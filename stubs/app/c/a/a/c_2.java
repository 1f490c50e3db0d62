/*
 * Replacement for the permission helper library whose source can't be had (see a_2): the handler
 * of granted permissions.
 */
package c.a.a;

public interface c_2 {
    void a();
}
