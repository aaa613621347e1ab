/*
 * Declares callbacks for a parameter action, a rectangle change and a text action.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.obvalia.log.Param;

public interface ActionCallback {
    void onParamAction(Param action);

    void onRectChanged(long actionId, long x, long y, long areaType);

    void onTextAction(String text);
}
