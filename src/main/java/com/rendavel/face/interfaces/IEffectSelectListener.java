/*
 * Callback that receives the Effect a user has picked.
 */
package com.rendavel.face.interfaces;

import com.rendavel.face.entity.Effect;

public interface IEffectSelectListener {
    void onEffectPicked(Effect effect);
}
