/*
 * Callback that receives one value.
 */
package c.c;

public interface b_2<T> {

    void a(T t);

}
