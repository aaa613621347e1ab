/*
 * Holds the integer ids that setVariable compares against to pick a variable.
 */
package com.rendavel.my;

public class BR {
  public static final int posterId = 3;

  public static final int presenterId = 5;
}
