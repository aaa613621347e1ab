/*
 * Callback that receives a log message together with a type string.
 */
package com.rendavel.face.interfaces;

public interface IFaceLogListener {
    void onFaceLog(String type, String msg);
}
