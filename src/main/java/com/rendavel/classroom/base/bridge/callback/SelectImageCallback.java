/*
 * Declares image selection results: a JSON array with a synergy id, a picked array, or an error
 * code.
 */
package com.rendavel.classroom.base.bridge.callback;

import org.json.JSONArray;

public interface SelectImageCallback {
    void onImagesSelected(JSONArray images, int synergyId);

    void onImagesPicked(JSONArray images);

    void onImageSelectError(int errorCode);
}
