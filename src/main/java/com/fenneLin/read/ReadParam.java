/*
 * Declares an empty class with no fields or methods.
 */
package com.fenneLin.read;

public class ReadParam {}
