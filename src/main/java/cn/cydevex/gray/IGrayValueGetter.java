package cn.cydevex.gray;

/**
 * Receives a gray-release switch: onSuccess/onError for the value known when asked, onLaterSuccess/
 * onLaterError when the config arrives later.
 */
public interface IGrayValueGetter {
    void onSuccess(String grayKey, boolean grayValue);

    void onError(String grayKey);

    void onLaterSuccess(String grayKey, boolean grayValue);

    void onLaterError(String grayKey);
}
