package cn.obvalia.junior.appointment;

/**
 * Data-binding variable ids of this package's layouts, as the adapters set them.
 */
public class BR {
    public static final int _all = 0;
    public static final int c = 1;
    public static final int d = 2;
    public static final int e = 3;
    public static final int f = 4;
    public static final int item = 5;
    public static final int listener = 6;
}
