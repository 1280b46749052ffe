/*
 * Declares an empty interface with no constants or methods.
 */
package com.fenneLin.meta;

public interface ClassMeta {}
