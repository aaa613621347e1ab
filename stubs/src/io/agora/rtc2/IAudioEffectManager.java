package io.agora.rtc2;

/**
 * Stand-in for the Agora RTC SDK's IAudioEffectManager: sound effects. Nothing is played here;
 * the calls succeed.
 */
public interface IAudioEffectManager {
    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain,
                   boolean publish, int startPos);

    int stopEffect(int soundId);

    int stopAllEffects();

    int setEffectsVolume(double volume);
}
