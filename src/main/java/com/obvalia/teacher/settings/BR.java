/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvalia.teacher.settings;

public class BR {
}
