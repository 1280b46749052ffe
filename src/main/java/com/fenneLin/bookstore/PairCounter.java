/*
 * Two static int slots in one array; reset zeroes both together.
 */
package com.fenneLin.bookstore;

public class PairCounter {
    public static void reset()
    {
        counters[0] = 0;
        counters[1] = 0;
    }
    public static int counters[] = new int[2];
}
