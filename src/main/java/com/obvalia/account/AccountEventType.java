package com.obvalia.account;

/**
 * Types of the account events posted on the event bus.
 */
public enum AccountEventType {
    kBeforeLoggedOut, kLoggedOut
}
