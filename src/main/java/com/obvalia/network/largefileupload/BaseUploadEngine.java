/*
 * Carries out each upload step against paths under one host prefix: one-shot upload, whole-file
 * md5 check, block setup, sample md5 check, block data and completion. Every step builds a JSON
 * request, posts it through HttpEngine and turns a failed result into an exception.
 * FatalUploadException is never retryable. EntireFileException's retry flag depends on the server
 * code. Block uploads and completion reuse the upload id and block size returned by initBlock.
 */
package com.obvalia.network.largefileupload;

import android.text.TextUtils;

import com.obvalia.network.HttpEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUploadEngine extends UploadEngine {

    /**
     * Sets a static flag seen by every instance, and nothing shown resets it; when on, uploadOnce
     * guesses a missing content type from the file name.
     */
    public static void setTryFixContentType() {
        BaseUploadEngine.tryFixContentType = true;
    }

    private static boolean tryFixContentType;

    /**
     * buildUrl appends paths that already start with a slash, so a request goes to mHost +
     * "/upload/once" and the like.
     */
    private String mHost;
    private HttpEngine mEngine;

    /**
     * Server codes that mean the upload must restart from the whole file; uploadBlock maps them to
     * EntireFileException instead of FatalUploadException.
     */
    private static final int ERROR_INVALID_UPLOAD_ID = -2;

    private static final int ERROR_MISS_BLOCK = -3;

    private static final int ERROR_CHECKSUM = -4;

    public BaseUploadEngine(String host, HttpEngine engine) {
        mHost = host;
        mEngine = engine;
    }

    private boolean isRecoverableCode(int code) {
        return code == ERROR_INVALID_UPLOAD_ID ||
                code == ERROR_MISS_BLOCK ||
                code == ERROR_CHECKSUM;
    }

    /**
     * True for the three recoverable codes and for every code other than 1000, 1001 and 1002; for
     * example, 500 and -3 give true, and 1001 gives false.
     */
    private boolean isRetryableCode(int code) {
        return isRecoverableCode(code) || !(code == 1000 ||
                code == 1001 ||
                code == 1002);
    }

    private String buildUrl(String part) {
        return mHost + part;
    }

    /**
     * The three post overloads send raw block bytes, plain JSON and a file respectively; being
     * protected, a subclass can replace the transport.
     */
    protected HttpEngine.Result post(String url, JSONObject content, String name, byte[] data) {
        return mEngine.uploadData(url, name, data, content);
    }

    protected HttpEngine.Result post(String url, JSONObject content) {
        return mEngine.postJson(url, content);
    }

    protected HttpEngine.Result post(String url, JSONObject content, HttpEngine.UploadFile file) {
        return mEngine.uploadFile(url, file, content);
    }

    /**
     * Passes an empty content type, so the guessing in the three-argument version applies when
     * enabled.
     */
    UploadResult uploadOnce(String busType, String filepath) throws UploadEngineException {
        return uploadOnce(busType, filepath, "");
    }

    @Override
    UploadResult uploadOnce(String busType, String filepath, String contentType) throws UploadEngineException {
        JSONObject request = new JSONObject();
        try {
            request.put("busstype", busType);
        } catch (JSONException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "JsonException:" + e.getMessage());
        }

        // The file name map looks up by extension; a null answer counts as empty below, and the
        // UploadFile is then built without a content type.
        if (TextUtils.isEmpty(contentType) && BaseUploadEngine.tryFixContentType) {
            contentType = URLConnection.getFileNameMap().getContentTypeFor(filepath);
        }
        HttpEngine.UploadFile uploadFile;
        if (TextUtils.isEmpty(contentType)) {
            uploadFile = new HttpEngine.UploadFile(new File(filepath), "data");
        } else {
            uploadFile = new HttpEngine.UploadFile(new File(filepath), "data", contentType);
        }
        HttpEngine.Result r = post(buildUrl("/upload/once"), request, uploadFile);
        // A failure becomes EntireFileException whose retry flag follows isRetryableCode on the
        // result code.
        if (!r.success) {
            UploadEngineException e = new EntireFileException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
            e.setRetryable(isRetryableCode(r.code));
            throw e;
        }

        return UploadResult.fromJson(r.json);
    }

    @Override
    UploadResult allCheck(String md5, String busType) throws UploadEngineException {
        // An empty md5 is rejected before any request; a failed request gives EntireFileException
        // with its default non-retryable flag.
        if (null == md5 || md5.length() == 0) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "Md5 cannot be empty");
        }
        JSONObject requestContent = new JSONObject();
        try {
            requestContent.put("md5", md5);
            requestContent.put("busstype", busType);
        } catch (JSONException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "JsonException:" + e.getMessage());
        }

        HttpEngine.Result r = post(buildUrl("/upload/allcheck"), requestContent);
        if (!r.success) {
            throw new EntireFileException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
        }

        return UploadResult.fromJson(r.json);
    }

    @Override
    BlockConfig initBlock(int fileLength) throws UploadEngineException {
        JSONObject requestContent = new JSONObject();
        try {
            requestContent.put("size", fileLength);
        } catch (JSONException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "JsonException:" + e.getMessage());
        }

        HttpEngine.Result r = post(buildUrl("/upload/blockinit"), requestContent);
        if (!r.success) {
            throw new EntireFileException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
        }

        // A missing uploadid becomes 0 through optLong, while a missing or zero bsize is fatal
        // because block offsets are computed from it.
        JSONObject result = r.json;
        long uploadID = result.optLong("uploadid");
        int bsize = result.optInt("bsize", 0);
        if (bsize == 0) {
            throw new FatalUploadException(UploadEngine.K_ERROR_NETWORK, "blockSize is zero");
        }

        return new BlockConfig(uploadID, bsize);
    }

    @Override
    boolean sampleCheckMD5(String sampleMd5) throws UploadEngineException {
        if (null == sampleMd5 || sampleMd5.length() == 0) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "Md5 cannot be empty");
        }
        JSONObject requestContent = new JSONObject();
        try {
            requestContent.put("sample", sampleMd5);
        } catch (JSONException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "JsonException:" + e.getMessage());
        }

        HttpEngine.Result r = post(buildUrl("/upload/samplecheck"), requestContent);
        // Any request failure is fatal here, and a reply without issame counts as a mismatch.
        if (!r.success) {
            throw new FatalUploadException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
        }

        JSONObject result = r.json;
        return result.optBoolean("issame", false);
    }

    @Override
    void uploadBlock(BlockConfig blockConfig, Block block, RandomAccessFile raf) throws UploadEngineException {
        JSONObject requestContent = new JSONObject();
        try {
            requestContent.put("uploadid", blockConfig.getUploadId());
            requestContent.put("block", block.getIndex());
        } catch (JSONException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "JsonException:" + e.getMessage());
        }

        // The block starts at index times block size: with index 2 and a block size of 1048576,
        // the read starts at byte 2097152. readFully throws if the file ends before getSize bytes,
        // which becomes a fatal local error.
        byte[] buf = new byte[block.getSize()];
        try {
            raf.seek(block.getIndex() * blockConfig.getBlockSize());
            raf.readFully(buf, 0, block.getSize());
        } catch (IOException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "read local file exception:" + e.getMessage());
        }

        HttpEngine.Result r = post(buildUrl("/upload/blockdata"), requestContent, "data", buf);
        if (!r.success) {
            // Recoverable codes always give a retryable EntireFileException, since isRetryableCode
            // is true for them; every other failure is fatal.
            if (isRecoverableCode(r.code)) {
                UploadEngineException e = new EntireFileException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
                e.setRetryable(isRetryableCode(r.code));
                throw e;
            } else {
                throw new FatalUploadException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
            }
        }
    }

    @Override
    UploadResult uploadFinish(long uploadId, String fileType, String busType) throws UploadEngineException {
        JSONObject requestContent = new JSONObject();
        try {
            requestContent.put("uploadid", uploadId);
            requestContent.put("conttype", fileType);
            requestContent.put("busstype", busType);
        } catch (JSONException e) {
            throw new FatalUploadException(UploadEngine.K_ERROR_LOCAL, "JsonException:" + e.getMessage());
        }

        HttpEngine.Result r = post(buildUrl("/upload/blockcomplete"), requestContent);
        // Failures follow the same retry rule as uploadOnce.
        if (!r.success) {
            UploadEngineException e = new EntireFileException(UploadEngine.K_ERROR_NETWORK, r.getErrorMessage());
            e.setRetryable(isRetryableCode(r.code));
            throw e;
        }

        return UploadResult.fromJson(r.json);
    }

}
