/*
 * Holds one data-binding variable id constant, set to 2.
 */
package cn.obvalia.picture;

public class BR {
    public static final int bindingId = 2;
}
