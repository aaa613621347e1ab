package com.rendavel.sdk_init.sina;

/** The Weibo SDK's error of a share, copied out of the SDK's type. */
public class PUiError {
    public final int errCode;
    public final String errMsg;
    public final String errDetail;

    public PUiError(int errCode, String errMsg, String errDetail) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.errDetail = errDetail;
    }
}
