/*
 * Declares an empty public class with no fields or methods.
 */
package com.galnorix.schoolink.helper;

public class ConTent {}
