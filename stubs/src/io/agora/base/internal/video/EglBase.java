package io.agora.base.internal.video;

/** Stand-in for the Agora SDK's EglBase (no GL context exists here). */
public interface EglBase {
    interface Context {
    }
}
