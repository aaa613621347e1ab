/*
 * Callback that reports a system error as an integer code and message.
 */
package com.rendavel.face.interfaces;

public interface ISystemErrorListener {
    void onSystemError(int error, String msg);
}
