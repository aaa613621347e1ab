/*
 * Declares one callback that receives the selected AR effect.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.face.entity.Effect;

public interface OnARSelectedCallback {

    void onEffectSelected(Effect effect);
}
