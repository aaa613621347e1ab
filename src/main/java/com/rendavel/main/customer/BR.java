/*
 * Empty class with no members.
 */
package com.rendavel.main.customer;

public class BR {
}
