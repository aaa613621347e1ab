package com.obvalia.utils.contract;

/**
 * Marks a page of the login flow; its callers (the register and set-password pages) call no member of it.
 */
public interface PageContract {
}
