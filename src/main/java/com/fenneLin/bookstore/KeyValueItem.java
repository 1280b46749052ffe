/*
 * Mutable record pairing a string key and value with an int code and an untyped payload.
 */
package com.fenneLin.bookstore;

public class KeyValueItem {
    public String key;
    public String value;
    public int code;
    public Object payload;

    public KeyValueItem() {
        key = null;
        value = null;
        code = 0;
        payload = null;
    }
}
