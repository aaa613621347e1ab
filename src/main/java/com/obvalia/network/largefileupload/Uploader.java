/*
 * Uploads one local file to a server through an UploadEngine. It has three ways to do this: reuse
 * a copy the server already holds, send the file in a single request, or upload it block by block
 * with resume. upload() drives everything synchronously on the caller's thread. It opens the file,
 * asks the engine by MD5 whether the content is already stored, then picks a path by size. Block
 * uploads walk currentBlock forward under blockConfig and save a resume record before each block,
 * so a later call can continue from it. Errors go to handleError, which may restart or resume
 * under the shared retryCount, and listener callbacks stop once cancel() has been called.
 */
package com.obvalia.network.largefileupload;

import com.obvalia.network.util.NetworkUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Uploader {
  public interface OnUploadListener {
    void onFailure(Exception e);

    /**
     * Receives the file size in bytes first, and the bytes covered through the latest uploaded
     * block second.
     */
    void onProgress(int i, int i2);

    void onSuccess(UploadResult uploadResult);
  }

  public static class FileTooLargeException extends Exception {
    /**
     * The size limit, in bytes, that the file went over.
     */
    private long maxSize;

    FileTooLargeException(String detailMessage, long maxSize) {
      super(detailMessage);
      this.maxSize = maxSize;
    }

    public long getMaxSize() {
      return this.maxSize;
    }
  }

  // The last block also takes the remainder that is smaller than one block.
  private int blockSizeAt(int blockIndex) {
    int blockSize = this.blockConfig.getBlockSize();
    int position = blockIndex * blockSize;
    // Example with a 4 MiB block and a 10 MiB file: block 0 leaves 10 MiB, and 10 - 4 = 6 is not
    // below 4, so it gets 4 MiB. Block 1 leaves 6 MiB, and 6 - 4 = 2 is below 4, so it takes all 6
    // MiB. A final block is therefore never shorter than one block unless the whole file is.
    if (((int) (this.fileSize - ((long) position))) - blockSize < blockSize) {
      return (int) (this.fileSize - ((long) position));
    }
    return blockSize;
  }

  /**
   * Returns the engine's result when the server already holds this content, or null when the file
   * must be uploaded. Files of at most 4096 bytes are hashed whole. Larger ones first send a
   * sampled MD5, and the whole file is hashed and checked only when sampleCheckMD5 accepts the
   * sample.
   */
  private UploadResult checkExisting() throws UploadEngine.UploadEngineException {
    if (this.fileSize <= 4096) {
      String md5 = NetworkUtil.fileMd5(this.filePath);
      UploadResult result = this.engine.allCheck(md5, this.uploadKey);
      if (this.cancelled) {
        return null;
      }
      if (result.isSuccess()) {
        return result;
      }
      return null;
    }
    String md5 = NetworkUtil.sampleMd5(this.filePath);
    if (this.cancelled) {
      return null;
    }
    if (!this.engine.sampleCheckMD5(md5)) {
      return null;
    }
    String md5Full = NetworkUtil.fileMd5(this.filePath);
    UploadResult result2 = this.engine.allCheck(md5Full, this.uploadKey);
    if (result2.isSuccess()) {
      return result2;
    }
    return null;
  }

  /**
   * Starts the block upload from scratch: the old resume record is removed, the engine issues a
   * fresh block config, and block 0 is uploaded.
   */
  private void restart() throws UploadEngine.UploadEngineException {
    this.recordManager.removeRecord(this.filePath);
    initBlockConfig();
    uploadBlocks();
  }

  private Block createBlock(int blockIndex) {
    return new Block(this.filePath, blockIndex, blockSizeAt(blockIndex));
  }

  /**
   * Whole-file errors restart from block 0, up to MAX_RESTARTS times, and retryable block errors
   * resume from the current block. Errors raised by either path come back here.
   */
  private void handleError(Exception exception) {
    // Both branches raise the same retryCount, so block retries also use up the MAX_RESTARTS
    // budget. Because each pass raises it, the recursion through the catch blocks stops once a
    // limit is reached.
    if (shouldRestart(exception)) {
      this.retryCount++;
      try {
        restart();
      } catch (Exception e) {
        handleError(e);
      }
    } else if (shouldRetryBlock(exception)) {
      this.retryCount++;
      try {
        uploadBlocks();
      } catch (Exception e2) {
        handleError(e2);
      }
    } else {
      // A null exception, which neither check above treats as retryable, still reaches the
      // listener as a generic failure.
      if (exception == null) {
        exception = new Exception("upload error");
      }
      notifyFailure(exception);
    }
  }

  private boolean hasNextBlock() {
    // There is no next block once the current one ends at or past fileSize. In the example above,
    // block 1 ends at 1 × 4 + 6 = 10 MiB, so it is the last.
    if ((long) this.blockConfig.getBlockSize() * this.currentBlock.getIndex() + this.currentBlock.getSize() >= this.fileSize) {
      return false;
    }
    return true;
  }

  private void initBlockConfig() throws UploadEngine.UploadEngineException {
    // The engine picks the block size and block id for this file size. blockConfig must be
    // assigned before createBlock, because blockSizeAt reads it.
    this.blockConfig = this.engine.initBlock((int) this.fileSize);
    this.currentBlock = createBlock(0);
  }

  private void openFile() throws IOException {
    this.randomAccessFile = new RandomAccessFile(this.filePath, "r");
    this.fileSize = this.randomAccessFile.length();
  }

  private void closeFile() {
    if (this.randomAccessFile != null) {
      try {
        this.randomAccessFile.close();
      } catch (IOException ignored) {
      }
      this.randomAccessFile = null;
    }
  }

  private void notifyFailure(Exception e) {
    // Callbacks are dropped after cancel(), so a cancelled upload reports neither success nor
    // failure.
    if (this.listener != null && !this.cancelled) {
      this.listener.onFailure(e);
    }
  }

  private void notifyProgress(int totalSize, int alreadyUploadSize) {
    if (this.listener != null && !this.cancelled) {
      this.listener.onProgress(totalSize, alreadyUploadSize);
    }
  }

  private void notifySuccess(UploadResult result) {
    if (this.listener != null && !this.cancelled) {
      this.listener.onSuccess(result);
    }
  }

  /**
   * Records the block about to be uploaded, not the last finished one, so a resumed upload sends
   * the current block again.
   */
  private void saveRecord() {
    UploadedFileInfoRecordManager.ResumeUnit resumeUnit = new UploadedFileInfoRecordManager.ResumeUnit();
    resumeUnit.blockSize = this.blockConfig.getBlockSize();
    resumeUnit.index = this.currentBlock.getIndex();
    resumeUnit.uploadId = this.blockConfig.getBlockId();
    resumeUnit.path = this.filePath;
    this.recordManager.addRecord(resumeUnit);
  }

  /**
   * Resuming the current block needs resume enabled and retryCount below maxRetries, and it gives
   * way to a restart whenever shouldRestart accepts the same error. Only a BlockUploadException
   * marked retryable qualifies.
   */
  private boolean shouldRetryBlock(Exception exception) {
    if (this.cancelled) {
      return false;
    }
    if (!this.resumeEnabled) {
      return false;
    }
    if (this.retryCount >= this.maxRetries) {
      return false;
    }
    if (shouldRestart(exception)) {
      return false;
    }
    if (exception instanceof UploadEngine.BlockUploadException) {
      return ((UploadEngine.BlockUploadException) exception).getRetryable();
    }
    return false;
  }

  /**
   * Only a retryable EntireFileException triggers a restart, and only while retryCount is below
   * MAX_RESTARTS.
   */
  private boolean shouldRestart(Exception exception) {
    if (this.cancelled) {
      return false;
    }
    if (this.retryCount >= MAX_RESTARTS) {
      return false;
    }
    if (exception instanceof UploadEngine.EntireFileException) {
      return ((UploadEngine.EntireFileException) exception).getRetryable();
    }
    return false;
  }

  /**
   * Rebuilds blockConfig and currentBlock from a saved record for this path. It returns false when
   * no record exists, so upload() starts over.
   */
  private boolean restoreRecord(String filePath) {
    UploadedFileInfoRecordManager.ResumeUnit resumeUnit = this.recordManager.findRecord(filePath);
    if (resumeUnit == null) {
      return false;
    }
    long blockId = resumeUnit.uploadId;
    int blockSize = resumeUnit.blockSize;
    // blockConfig is set first because blockSizeAt, on the next line, reads its block size.
    this.blockConfig = new BlockConfig(blockId, blockSize);
    this.currentBlock = new Block(filePath, resumeUnit.index, blockSizeAt(resumeUnit.index));
    return true;
  }

  /**
   * Uploads from currentBlock to the end with one recursive call per block. The cancel check comes
   * after saveRecord, so a cancelled run still leaves a record for this block.
   */
  private void uploadBlocks() throws UploadEngine.UploadEngineException {
    saveRecord();
    if (this.cancelled) {
      return;
    }
    this.engine.uploadBlock(this.blockConfig, this.currentBlock, this.randomAccessFile);
    // Progress counts bytes through the end of this block. In the 10 MiB example, that is 4 MiB
    // after block 0 and 1 × 4 + 6 = 10 MiB after block 1.
    notifyProgress((int) this.fileSize, (this.currentBlock.getIndex() * this.blockConfig.getBlockSize()) + this.currentBlock.getSize());
    if (!hasNextBlock()) {
      UploadResult result = this.engine.uploadFinish(this.blockConfig.getBlockId(), this.fileName, this.uploadKey);
      this.recordManager.removeRecord(this.filePath);
      notifySuccess(result);
      return;
    }
    this.currentBlock = new Block(this.filePath, this.currentBlock.getIndex() + 1, blockSizeAt(this.currentBlock.getIndex() + 1));
    uploadBlocks();
  }

  private final UploadEngine engine;
  private final UploadedFileInfoRecordManager recordManager;
  private String filePath;
  private String fileName;
  private String uploadKey;
  private BlockConfig blockConfig;
  private long fileSize;
  private Block currentBlock;
  private RandomAccessFile randomAccessFile;
  private OnUploadListener listener;
  private boolean resumeEnabled = false;
  private int maxRetries = 0;
  /**
   * Counts restarts and block retries together; shouldRestart and shouldRetryBlock each compare it
   * with their own limit.
   */
  private int retryCount = 0;
  // A retryable whole-file error starts the upload over at most this many times.
  private static final int MAX_RESTARTS = 3;
  /**
   * 500 MiB; upload() checks it only for files larger than 2 MiB.
   */
  private long maxFileSize = 500 * 1024 * 1024;
  /**
   * Marked volatile because cancel() may run on another thread while upload() works. The flag is
   * polled between steps, so an engine call already in progress is not interrupted.
   */
  private volatile boolean cancelled = false;

  public Uploader(UploadEngine engine, UploadedFileInfoRecordManager recordManager) {
    this.engine = engine;
    this.recordManager = recordManager;
  }

  public void cancel() {
    this.cancelled = true;
  }

  public Uploader setListener(OnUploadListener onUploadListener) {
    this.listener = onUploadListener;
    return this;
  }

  /**
   * Sizes up to 2 MiB that the server does not already hold go in one request, and sizes above
   * maxFileSize fail with FileTooLargeException. Anything in between resumes from a saved record
   * or starts fresh.
   */
  public void upload(String filePath, String fileName, String uploadKey) {
    this.filePath = filePath;
    this.fileName = fileName;
    this.uploadKey = uploadKey;
    try {
      openFile();
      UploadResult bool = checkExisting();
      if (this.cancelled) {
        return;
      }
      if (bool != null) {
        notifySuccess(bool);
      } else if (this.fileSize <= 2 * 1024 * 1024) {
        try {
          notifySuccess(this.engine.uploadOnce(this.uploadKey, filePath, fileName));
        } catch (UploadEngine.UploadEngineException e) {
          notifyFailure(e);
        }
      } else if (this.fileSize > this.maxFileSize) {
        notifyFailure(new FileTooLargeException("File too large", this.maxFileSize));
      } else if (!this.cancelled) {
        if (restoreRecord(filePath)) {
          uploadBlocks();
        } else {
          restart();
        }
      }
    } catch (Exception e2) {
      // handleError runs before the finally block, so restarts and block retries still read from
      // the open file.
      handleError(e2);
    } finally {
      closeFile();
    }
  }
}
