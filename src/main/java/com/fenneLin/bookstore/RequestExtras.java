/*
 * Wraps a mutable map of extra values attached to a request.
 */
package com.fenneLin.bookstore;

import java.util.HashMap;
import java.util.Map;

public class RequestExtras {

    public Map values;

    public RequestExtras() {
        values = new HashMap();
    }
}
