/*
 * Callback that is told which Effect has been selected.
 */
package com.rendavel.face.interfaces;

import com.rendavel.face.entity.Effect;

public interface IFaceControlListener {
    void onEffectSelected(Effect effect);
}
