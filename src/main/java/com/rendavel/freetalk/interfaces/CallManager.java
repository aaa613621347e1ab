package com.rendavel.freetalk.interfaces;

/**
 * The call coordinator's base type; CallManagerImpl is the one coordinator of the process.
 */
public abstract class CallManager {
}
