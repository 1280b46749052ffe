/*
 * Wraps one mutable raw Map, created empty as a HashMap for each instance.
 */
package com.fenneLin.bookstore;

import java.util.HashMap;
import java.util.Map;

public class ParamMapHolder {
    public Map params = new HashMap();
}
