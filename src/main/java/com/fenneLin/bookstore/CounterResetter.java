/*
 * Holds one static int counter; reset puts it back to zero.
 */
package com.fenneLin.bookstore;

public class CounterResetter {
    public static void reset() { counter = 0; }
    public static int counter;
}
