/*
 * Holds one int value, which the constructor sets to zero.
 */
package com.fenneLin.bookstore;

public class StateHolder {
    public int value;

    public StateHolder() { value = 0; }
}
