/*
 * Declares the steps of a file upload, whole or in blocks, and the exceptions they throw. Each
 * exception carries an error type from the K_ERROR constants and a retry flag that starts false.
 * They are inner classes, so each one is created through an UploadEngine instance, as
 * BaseUploadEngine does from its own methods.
 */
package com.obvalia.network.largefileupload;

import java.io.RandomAccessFile;

public abstract class UploadEngine {
    //是否开启调试模式
    public static final boolean DEBUG = true;

    //错误类型
    public static final int K_ERROR_NONE = 1;
    /**
     * In BaseUploadEngine, K_ERROR_LOCAL marks JSON and file-read failures, and K_ERROR_NETWORK
     * marks failed requests and unusable server replies.
     */
    public static final int K_ERROR_LOCAL = 2;
    public static final int K_ERROR_NETWORK = 3;

    public abstract class UploadEngineException extends Exception {

        private boolean retryable = false;


        private int errorCode;

        public UploadEngineException(int errCode, String errMessage) {
            super(errMessage);
            errorCode = errCode;
        }

        public boolean getRetryable() {
            return retryable;
        }

        public void setRetryable(boolean value) {
            retryable = value;
        }
    }

    public class FatalUploadException extends UploadEngineException {

        public FatalUploadException(int errCode, String errMessage) {
            super(errCode, errMessage);
            // Forced to non-retryable at construction.
            super.setRetryable(false);
        }

    }

    //上传某个块出错，则全部重新来过
    public class EntireFileException extends UploadEngineException {

        /**
         * Keeps the default non-retryable flag unless the thrower sets it, as BaseUploadEngine
         * does from the result code.
         */
        public EntireFileException(int errCode, String errMessage) {
            super(errCode, errMessage);
        }
    }

    public class BlockUploadException extends UploadEngineException {
        protected BlockUploadException() {
            // Carries error code 0 and no message.
            super(0, null);
        }
    }

    abstract UploadResult allCheck(String md5, String busType) throws UploadEngineException;

    abstract BlockConfig initBlock(int fileLength) throws UploadEngineException;

    abstract boolean sampleCheckMD5(String sampleMd5) throws UploadEngineException;

    abstract void uploadBlock(BlockConfig blockConfig, Block block, RandomAccessFile raf) throws UploadEngineException;

    abstract UploadResult uploadOnce(String busType, String filepath, String contentType) throws UploadEngineException;

    abstract UploadResult uploadFinish(long uploadId, String fileType, String busType) throws UploadEngineException;

}
