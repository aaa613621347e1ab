/*
 * Provides file helpers: MD5 and sampled hashes, JSON and text load and save in a chosen charset,
 * JPEG bitmap saving, zip and unzip, copying and deleting files and folders, folder sizes, and
 * MediaStore lookups. Most blocking methods catch their own exceptions, log them, and return null,
 * false or 0. Each has a suspend twin ending in Async that runs the same call on Dispatchers.IO.
 * Copy, asset and sandbox routines all end in copyStreamToFile or copyFileToStream, which close
 * the streams they are given. Folder zipping recurses through the private ZipFiles, and unzipFile
 * writes entries under a normalized target directory.
 */
package com.obvalia.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.obvalia.utils.bitmap.getContentValues
import com.obvalia.utils.bitmap.saveMediaFile
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.jvm.JvmStatic

/**
 * 文件处理工具类
 *
 */
@Deprecated(
    message = "新代码按职责使用 com.obvalia.utils.file 下的细分入口",
)
object FileEx {
    /**
     * unzipFile skips any entry whose name contains this parent-directory segment anywhere in it.
     */
    const val ZIPPER_DOWN_NAME = "../"
    /**
     * Equals 1024^4 = 1,099,511,627,776 characters per skip call in getFileCharNum, so one call
     * covers almost any text file.
     */
    private const val MAX_SKIP_COUNT = 1024L * 1024L * 1024L * 1024L
    /**
     * MIME types passed to getContentValues when inserting into the MediaStore image and video
     * collections.
     */
    private const val MIME_TYPE_IMAGE_JPG = "image/jpeg"
    private const val MIME_TYPE_VIDEO_MP4 = "video/mp4"
    /**
     * 计算文件的MD5
     *
     * @param file 文件
     * @return 获取该文件对应的MD5
     */
    @JvmStatic
    fun MD5(file: File): String? {
        // Both streams are declared outside the try so the finally block can close whichever ones
        // were opened.
        var bytes: FileInputStream? = null
        var dis: DigestInputStream? = null
        // DigestInputStream updates the digest as bytes pass through, so draining the stream is
        // enough to hash the whole file. Any algorithm, open or read failure is logged and gives
        // null.
        return try {
            val md = MessageDigest.getInstance("MD5")
            bytes = FileInputStream(file)
            dis = DigestInputStream(bytes, md)
            val buffer = ByteArray(4096)
            // The loop stops on the first read that returns 0 or -1; the bytes are not needed,
            // only their pass through the digest.
            while (dis.read(buffer) > 0) continue
            val digest = dis.messageDigest
            StringUtil.toHex(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            LogEx.warn(e.message)
            null
        } catch (e: FileNotFoundException) {
            LogEx.warn(e.message)
            null
        } catch (e: IOException) {
            LogEx.warn(e.message)
            null
        } finally {
            IOUtil.close(dis)
            IOUtil.close(bytes)
        }
    }

    /**
     * Moves the blocking hash onto Dispatchers.IO so it can be called from the main thread inside
     * a coroutine; the result and null cases match MD5(file).
     */
    @JvmStatic
    suspend fun MD5Async(file: File): String?{
        return withContext(Dispatchers.IO){
            MD5(file)
        }
    }

    /**
     * 快速计算文件的MD5，通过对大文件内容取样的方式计算。
     * 对于小文件会自动转换为普通MD5计算方法
     *
     * @param file 要计算MD5的文件
     * @return MD5
     */
    @JvmStatic
    fun quickMD5(file: File): String? {
        try {
            // A missing or unreadable file gives null before any stream is opened.
            if (!file.exists() || !file.canRead()) {
                return null
            }

            val file_size = file.length()
            // Files of 4096 bytes or less are hashed whole with MD5, so for them both methods give
            // the same string.
            if (file_size <= 4096) {
                return MD5(file)
            }

            // Splits the file into four quarters and samples 1024 bytes from the start of each.
            // For a 10,000-byte file, skip_size is 2500 and reads start at 0, 2500, 5000 and 7500.
            val skip_size = file_size / 4

            val raf = RandomAccessFile(file, "r")
            // Slot i of this 4096-byte buffer (offset i*1024) holds the sample taken from quarter
            // i, so the samples are hashed in file order.
            val buffer = ByteArray(4096)
            raf.use {
                for (i in 0..3) {
                    val skip = skip_size * i

                    raf.seek(skip)
                    val size = 1024
                    raf.read(buffer, i * 1024, size)
                }
            }

            // The result comes from StringUtil.digest over the 4096-byte sample rather than from a
            // MessageDigest over the whole file.
            return StringUtil.toHex(StringUtil.digest(buffer))
        } catch (e: FileNotFoundException) {
            LogEx.warn(e.message)
            return null
        } catch (e: IOException) {
            LogEx.warn(e.message)
            return null
        }
    }

    @JvmStatic
    suspend fun quickMD5Async(file: File): String?{
        return withContext(Dispatchers.IO){
            quickMD5(file)
        }
    }
    /**
     * 保存Json对象到文件中
     *
     * @param objectData Json对象
     * @param file 目标文件
     * @param charset 字符集
     * @return 是否保存成功
     */
    @JvmStatic
    fun saveToFile(objectData: JSONObject, file: File, charset: String): Boolean {
        // Writes the JSON to a sibling temporary file first, so an error while writing leaves the
        // existing file untouched.
        LogEx.debug("file: $file")

        val file_parent = file.parentFile
        // Creates missing parent directories; the return value of mkdirs is not checked, and a
        // failure shows up as the write exception below.
        if (file_parent != null && !file_parent.exists()) {
            file_parent.mkdirs()
        }

        // For "data/a.json" the temporary file is "data/a.json.tmp".
        val tmp_file = File(file.path + ".tmp")
        try {
            tmp_file.outputStream().run {
                // Charset.forName throws for an unknown charset name; that is caught below and
                // reported as false.
                write(objectData.toString().toByteArray(Charset.forName(charset)))
                close()
            }
        } catch (err: Throwable) {
            LogEx.error(err.toString())
            return false
        }

        // The old file is removed before the rename so the temporary file can take its name.
        file.delete()
        tmp_file.renameTo(file)

        return true
    }

    @JvmStatic
    suspend fun saveToFileAsync(objectData: JSONObject, file: File, charset: String): Boolean{
        return withContext(Dispatchers.IO){
            saveToFile(objectData, file, charset)
        }
    }

    /**
     * 计算文件的MD5
     *
     * @param filePath 文件路径
     * @return 获取该文件对应的MD5
     */
    @JvmStatic
    fun MD5(filePath: String): String? {
        // String-path overload; it wraps the path in a File and gives the same null cases as
        // MD5(file).
        val file = File(filePath)
        return MD5(file)
    }

    @JvmStatic
    suspend fun MD5Async(filePath: String): String?{
        return withContext(Dispatchers.IO){
            MD5(filePath)
        }
    }

    /**
     * 快速计算文件的MD5，通过对大文件内容取样的方式计算。
     * 对于小文件会自动转换为普通MD5计算方法
     *
     * @param fileName 要计算MD5的文件路径
     * @return MD5
     */
    @JvmStatic
    fun quickMD5(fileName: String): String? {
        // String-path overload of the sampled hash.
        return quickMD5(File(fileName))
    }

    @JvmStatic
    suspend fun quickMD5Async(fileName: String): String?{
        return withContext(Dispatchers.IO){
            quickMD5(fileName)
        }
    }
    /**
     * 保存Json数组到文件中
     *
     * @param array Json数组
     * @param file 目标文件
     * @param charset 字符集
     * @return 是否保存成功
     */
    @JvmStatic
    fun saveToFile(array: JSONArray, file: File, charset: String): Boolean {
        // Unlike the JSONObject overload, this writes straight into the target with no temporary
        // file, so a failed write can leave the target partly written.
        LogEx.debug("file: $file")

        val file_parent = file.parentFile
        if (file_parent != null && !file_parent.exists()) {
            file_parent.mkdirs()
        }

        try {
            file.outputStream().run {
                write(array.toString().toByteArray(Charset.forName(charset)))
                close()
            }
        } catch (err: Exception) {
            LogEx.error(err.toString())
            return false
        }
        return true
    }

    @JvmStatic
    suspend fun saveToFileAsync(array: JSONArray, file: File, charset: String): Boolean {
        return withContext(Dispatchers.IO) {
            saveToFile(array, file, charset)
        }
    }
    /**
     * 以JPEG格式保存图片到文件中
     *
     * @param bitmap 图片
     * @param file 目标文件
     * @return 是否保存成功
     */
    @JvmStatic
    fun saveToFile(bitmap: Bitmap, file: File): Boolean {
        // Creates missing parent directories. An existing target is deleted only when the parent
        // already existed, and FileOutputStream then truncates it either way.
        val file_parent = file.parentFile

        if (file_parent != null && !file_parent.exists()) {
            file_parent.mkdirs()
        } else if (file.exists()) {
            file.delete()
        }

        try {
            val out = FileOutputStream(file.absoluteFile)
            // Quality 100 keeps the most detail that JPEG allows; the Bitmap itself is not
            // recycled here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    @JvmStatic
    suspend fun saveToFileAsync(bitmap: Bitmap, file: File): Boolean {
        return withContext(Dispatchers.IO) {
            saveToFile(bitmap, file)
        }
    }
    /**
     * 加载文件到JSONArray中
     *
     * @param file 文件
     * @param charset 字符集
     * @return 解析失败时返回null
     */
    @JvmStatic
    fun loadJsonArrayFromFile(file: File, charset: String): JSONArray? {
        // Null comes back both when the file cannot be read and when the text is not a JSON array.
        val file_data = stringFromFile(file, charset) ?: return null

        var jsonArray: JSONArray?
        try {
            jsonArray = JSONArray(file_data)
        } catch (e: JSONException) {
            jsonArray = null
            e.printStackTrace()
        }

        return jsonArray
    }

    @JvmStatic
    suspend fun loadJsonArrayFromFileAsync(file: File, charset: String): JSONArray? {
        return withContext(Dispatchers.IO) {
            loadJsonArrayFromFile(file, charset)
        }
    }

    /**
     * 将文本文件中的内容读取为字符串
     *
     * @param file 文件
     * @param charset 字符集
     * @return 读取失败时返回null
     */
    @JvmStatic
    fun stringFromFile(file: File, charset: String): String? {
        try {
            val fin = file.inputStream()

            // The buffer is sized from available() and filled by one read call, and the bytes are
            // then decoded in the given charset.
            val buffer = ByteArray(fin.available())
            fin.read(buffer)
            fin.close()

            return String(buffer, Charset.forName(charset))
        } catch (err: Exception) {
            LogEx.error(err.toString())
            return null
        }
    }

    @JvmStatic
    suspend fun stringFromFileAsync(file: File, charset: String): String? {
        return withContext(Dispatchers.IO) {
            stringFromFile(file, charset)
        }
    }
    /**
     * 从文件中加载Json对象
     *
     * @param file 文件
     * @param charset 字符集
     * @return 文件不存在或解析失败时返回null
     */
    @JvmStatic
    fun loadFromFile(file: File, charset: String): JSONObject? {
        LogEx.debug("file: $file")

        // A missing file returns null at once, without logging an error.
        if (!file.exists()) return null

        try {
            val fin = file.inputStream()

            val buffer = ByteArray(fin.available())
            fin.read(buffer)
            fin.close()

            val data = String(buffer, Charset.forName(charset))
            // Both read failures and JSONException are caught below and give null.
            return JSONObject(data)
        } catch (err: Exception) {
            LogEx.error(err.toString())

            return null
        }
    }

    @JvmStatic
    suspend fun loadFromFileAsync(file: File, charset: String): JSONObject? {
        return withContext(Dispatchers.IO) {
            loadFromFile(file, charset)
        }
    }


    @JvmStatic
    fun saveImageToGallery(context: Context, file: File) {
        // On Android 10 (Q) and later the file is inserted through the MediaStore image
        // collection; older versions only ask the media scanner to index the existing path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The row values come from getContentValues with the JPEG type and the current
                // time in milliseconds, and saveMediaFile writes the file through the
                // ContentResolver; failures are printed and not rethrown.
                val insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val contentValues = getContentValues(
                    MIME_TYPE_IMAGE_JPG,
                    file,
                    System.currentTimeMillis()
                )
                val contentResolver: ContentResolver = context.contentResolver
                saveMediaFile(insertUri, contentValues, contentResolver, file)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            //通知媒体库扫描文件
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            )
        }
    }


    @JvmStatic
    fun saveVideoToGallery(context: Context, file: File) {
        // Same flow as saveImageToGallery, but with the video collection and the MP4 MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val insertUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                val contentValues = getContentValues(
                    MIME_TYPE_VIDEO_MP4,
                    file,
                    System.currentTimeMillis()
                )
                val contentResolver: ContentResolver = context.contentResolver
                saveMediaFile(insertUri, contentValues, contentResolver, file)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            //通知媒体库扫描文件
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            )
        }
    }

    @Throws(Exception::class)
    private fun ZipFiles(folderString: String, fileString: String, zipOutputSteam: ZipOutputStream?): Boolean {
        Log.v("XZip", "ZipFiles(String, String, ZipOutputStream)")
        // Returns false only for a null stream; a child's false result stops the walk and is
        // passed straight up.
        if (zipOutputSteam == null)
            return false
        val file = File(folderString + fileString)
        if (file.isFile) {
            val zipEntry = ZipEntry(fileString)
            // use closes the file input even if a write fails; closeEntry must run before the next
            // putNextEntry.
            FileInputStream(file).use { inputStream ->
                zipOutputSteam.putNextEntry(zipEntry)
                var len: Int
                val buffer = ByteArray(1024 * 4)

                while (true) {
                    len = inputStream.read(buffer)
                    if (len == -1)
                        break
                    zipOutputSteam.write(buffer, 0, len)
                }
                zipOutputSteam.closeEntry()
            }
        } else {
            //文件夹
            val fileList = file.list()
            //没有子文件时只写入目录条目
            if (fileList == null || fileList.isEmpty()) {
                // The trailing separator marks the entry as a directory, so empty folders still
                // appear in the archive.
                val zipEntry = ZipEntry(fileString + File.separator)
                zipOutputSteam.putNextEntry(zipEntry)
                zipOutputSteam.closeEntry()
            }
            //子文件递归压缩
            else {
                for (i in fileList.indices) {
                    if (!ZipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 解压zip到指定的路径
     *
     * @param archive
     * ZIP的路径
     * @param unzip_dir_param
     * 要解压缩路径
     * @return 是否解压出了文件
     */
    @JvmStatic
    fun unzipFile(archive: String, unzip_dir_param: String): Boolean {
        LogEx.debug("archive: $archive, unzip_dir: $unzip_dir_param")

        val sep = File.separator
        // Makes sure the target ends with a separator, so "/sd/out" and "/sd/out/" give the same
        // paths.
        val unzip_dir = if (unzip_dir_param.endsWith(sep)) unzip_dir_param else unzip_dir_param + sep

        val BUFSIZE = 4096 * 4
        val buf = ByteArray(BUFSIZE)

        var zf: ZipFile? = null
        var ins: InputStream? = null
        var fout: FileOutputStream? = null
        // has_file becomes true after the first file entry is fully written; directory entries
        // alone leave it false.
        var has_file = false

        var unzip_size = 0
        try {
            // 读取压缩包
            zf = ZipFile(archive)
            // 遍历条目
            val entries = zf.entries()
            while (entries.hasMoreElements()) {
                val ze = entries.nextElement()

                // Entries with a null name or no "../" go on to path resolution; the rest are
                // skipped silently.
                if (ze.name?.contains(ZIPPER_DOWN_NAME) == true) {
                    continue
                }

                // The output file for each entry comes from ArchivePathValidator.resolve, given
                // the target directory and the raw entry name.
                val entry_file = ArchivePathValidator.resolve(File(unzip_dir), ze.name)
                val entry_parent = entry_file.parentFile
                if (ze.isDirectory) {
                    // Directory entries are created up front; a failed mkdirs throws, which ends
                    // the loop and goes to the catch below.
                    if (!entry_file.exists() && !entry_file.mkdirs()) {
                        throw IOException("Unable to create archive directory: ${ze.name}")
                    }
                } else {
                    // 创建条目所在的目录
                    if (entry_parent != null && (!entry_parent.exists()) && (!entry_parent.mkdirs())) {
                        throw IOException("Unable to create archive parent: ${ze.name}")
                    }

                    // 读取条目
                    ins = zf.getInputStream(ze)
                    // FileOutputStream truncates an existing file, so entries overwrite earlier
                    // contents at the same path.
                    fout = FileOutputStream(entry_file)

                    var size_read = 0
                    do {
                        // Copies in 16 KiB chunks and adds each chunk to unzip_size, the total
                        // number of uncompressed bytes written, which is only logged.
                        size_read = ins.read(buf)
                        if (size_read > 0) {
                            unzip_size += size_read
                            fout.write(buf, 0, size_read)
                        }
                    } while (size_read > 0)

                    // The entry input is closed and cleared per entry so the finally block does
                    // not close it a second time.
                    ins.close()
                    ins = null
                    fout.close()
                    has_file = true
                }
            }
            IOUtil.close(zf)
        } catch (e: Exception) {
            // Any failure ends extraction early, and the method still returns has_file, so files
            // written before the error count as success.
            LogEx.error(e.toString())
        } finally {
            IOUtil.close(zf)
            IOUtil.close(ins)
            IOUtil.close(fout)
        }

        // Logs compressed archive size next to extracted byte count for diagnostics only.
        LogEx.debug("archive_size: " + File(archive).length() + ", unzip_size: " + unzip_size)

        return has_file
    }

    @JvmStatic
    suspend fun unzipFileAsync(archive: String, unzip_dir_param: String): Boolean {
        return withContext(Dispatchers.IO) {
            unzipFile(archive, unzip_dir_param)
        }
    }

    /**
     * 将一个文件夹进行压缩
     *
     * @param srcFolder
     * 要压缩的文件夹路径
     * @param destFile
     * 压缩文件路径
     */
    @JvmStatic
    fun zipFolder(srcFolder: String, destFile: String): Boolean {
        var result = false
        try {
            // The archive's root entry is the source folder's own name, not its contents, because
            // ZipFiles starts from the parent path.
            val zipOutputSteam = ZipOutputStream(FileOutputStream(destFile))
            val file = File(srcFolder)
            val zipFileList = file.parent + File.separator
            //压缩
            result = ZipFiles(zipFileList, file.name, zipOutputSteam)
            // finish writes the zip central directory; without it the archive cannot be read.
            zipOutputSteam.finish()
            zipOutputSteam.close()
        } catch (e: Exception) {
            // Any exception, including a missing source parent or an unwritable destination, gives
            // false.
            return false
        }
        return result
    }

    @JvmStatic
    suspend fun zipFolderAsync(srcFolder: String, destFile: String): Boolean {
        return withContext(Dispatchers.IO) {
            zipFolder(srcFolder, destFile)
        }
    }

    @JvmStatic
    fun deleteFile(path: String?) {
        // A null or empty path is ignored; otherwise only a regular file is deleted, as in delete.
        if (!TextUtils.isEmpty(path)) {
            delete(File(path!!))
        }
    }
    /**
     * 删除文件
     * @param file
     * @return 是否删除成功。
     */
    @JvmStatic
    fun delete(file: File): Boolean {
        // Directories and missing paths return false without any change; use recursionDeleteFile
        // or deleteFolder for folders.
        if (file.isFile) {
            return file.delete()
        }
        return false
    }
    /**
     * 删除指定文件夹下所有文件
     *
     * @param path
     * 文件夹完整绝对路径
     */
    private fun delAllFile(path: String, deleteFolder: Boolean) {
        // Deletes each child file and hands each subfolder to deleteFolder with the same flag, so
        // the two methods recurse into each other. With deleteFolder false, subfolders are emptied
        // but kept; with true, each emptied subfolder is removed too.
        val dir = File(path)
        if (dir.exists()) {
            if (dir.isDirectory()) {
                val tempList = dir.list()
                if (tempList != null) {
                    for (i in tempList.indices) {
                        // Avoids a doubled separator when the path already ends with one.
                        val temp: File = if (path.endsWith(File.separator)) {
                            File(path + tempList[i])
                        } else {
                            File(path + File.separator + tempList[i])
                        }
                        if (temp.isFile) {
                            delete(temp)
                        } else {
                            deleteFolder(path + "/" + tempList[i], deleteFolder)
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除文件夹里面的所有文件
     *
     * @param folderPath
     * 文件夹完整绝对路径
     */
    @JvmStatic
    fun deleteFolder(folderPath: String, deleteFolder: Boolean) {
        // Exceptions from the recursive walk are printed and swallowed, so the caller gets no
        // signal of failure.
        try {
            delAllFile(folderPath, deleteFolder) // 删除完里面所有内容
            if (deleteFolder) {
                val myFilePath = File(folderPath)
                // File.delete only removes an empty directory, so this succeeds only once
                // delAllFile has cleared everything beneath.
                myFilePath.delete() // 删除空文件夹
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 递归删除文件夹
     *
     * @param file
     */
    @JvmStatic
    fun recursionDeleteFile(file: File) {
        // Depth-first: children are deleted before their parent, since a non-empty directory
        // cannot be deleted. Failed deletes are ignored.
        if (file.isFile) {
            file.delete()
            return
        }
        if (file.isDirectory) {
            val childFile = file.listFiles()
            if (childFile == null || childFile.isEmpty()) {
                file.delete()
                return
            }
            for (f in childFile) {
                recursionDeleteFile(f)
            }
            file.delete()
        }
    }

    /**
     * 复制文件
     * @param srcFile 源文件
     * @param destFile 目标文件
     */
    @JvmStatic
    fun copyFile(srcFile: File, destFile: File): Boolean {
        // Only a failure to open the source is caught here; copy errors are handled inside
        // copyStreamToFile, which also closes the source stream.
        var result: Boolean
        try {
            result = copyStreamToFile(srcFile.inputStream(), destFile)
        } catch (e: FileNotFoundException) {
            result = false
            e.printStackTrace()
        }
        return result
    }

    /**
     * 把文件copy到指定的文件路径
     *
     * @param context 上下文
     * @param path 文件路径
     * @param sandBoxPath 目标文件路径
     * @param mimeType 文件类型
     * @return 是否复制成功
     */
    @JvmStatic
    fun copyFileToSandBox(context: Context, path: String, sandBoxPath: String, mimeType: String): Boolean {
        // Chooses the MediaStore lookup by substring, so "image/png" and "video/mp4" both match;
        // any other type returns false. The lookup uses ContextUtil's context, the copy uses the
        // given one, and a null Uri from the lookup throws NullPointerException.
        if (mimeType.contains("image")){
            val uri = getImageContentUri(ContextUtil.getContext(), path)
            return copyExternalUriToSandBox(context, uri!!, sandBoxPath)
        } else if (mimeType.contains("video")){
            val uri = getVideoContentUri(ContextUtil.getContext(), path)
            return copyExternalUriToSandBox(context, uri!!, sandBoxPath)
        }
        return false
    }

    /**
     * 复制文件外部Uri文件 到沙盒目录下
     * @param context 上下文
     * @param outPathUri  外部Uri
     * @param sandBoxPath  沙盒目录
     * @return 是否复制成功
     */
    @JvmStatic
    fun copyExternalUriToSandBox(context: Context?, outPathUri: Uri?, sandBoxPath: String?): Boolean {
        //打开Uri对应的数据流，并写入指定路径
        if (context != null && outPathUri != null && sandBoxPath?.isEmpty() == false) {
            var input: InputStream? = null
            return try {
                // openInputStream may give null, which copyStreamToFile turns into false.
                input = context.contentResolver.openInputStream(outPathUri)
                //copy到沙盒目录下
                copyStreamToFile(input, File(sandBoxPath))
            } catch (e: Exception) {
                e.printStackTrace()
                false
            } finally {
                closeQuite(input)
            }
        }
        return false
    }

    /**
     * 复制Assets文件
     * @param assets AssetManager
     * @param fileName Assets名称
     * @param destFile 复制到指定文件
     */
    @JvmStatic
    fun copyAssets(assets: AssetManager, fileName: String, destFile: File): Boolean {
        var result = false
        try {
            result = copyStreamToFile(assets.open(fileName), destFile)
        } catch (e: IOException) {
            result = false
        }
        return result
    }

    /**
     * 复制流数据到指定文件
     * @param inputStream 数据流
     * @param destFile 复制到指定文件
     */
    @JvmStatic
    fun copyStreamToFile(inputStream: InputStream?, destFile: File): Boolean {
        // Takes ownership of inputStream: it is always closed in the finally block, whether or not
        // the copy succeeds.
        if (inputStream == null) {
            return false
        }
        // An existing directory at destFile gives false; an existing file is deleted and recreated
        // empty before writing.
        if (destFile.exists()) {
            if (!destFile.isFile) {
                return false
            }
            //删除文件重建
            destFile.delete()
            try {
                destFile.createNewFile()
            } catch (e: IOException) {
                LogEx.error(e.toString())
            }
        }
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(destFile)
            // Copies in 16 KiB chunks until read returns -1; for a 40 KiB stream that is chunks of
            // 16, 16 and 8 KiB.
            val buffer = ByteArray(1024 * 16)
            var length1 = inputStream.read(buffer)
            while (-1 != length1) {
                outputStream.write(buffer, 0, length1)
                length1 = inputStream.read(buffer)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeQuite(inputStream)
            closeQuite(outputStream)
        }
        return false
    }

    /**
     * 复制文件到输出流
     * @param srcFile 源文件
     * @param outputStream 目标输出流
     */
    @JvmStatic
    fun copyFileToStream(srcFile: File, outputStream: OutputStream): Boolean {
        // Both the source and the caller's outputStream are closed in finally, so the output
        // stream cannot be written to after this returns.
        var inputStream: FileInputStream? = null
        return try {
            inputStream = FileInputStream(srcFile)
            val buffer = ByteArray(1024 * 16)
            var length1 = inputStream.read(buffer)
            while (-1 != length1) {
                outputStream.write(buffer, 0, length1)
                length1 = inputStream.read(buffer)
            }
            true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            false
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            closeQuite(inputStream)
            closeQuite(outputStream)
        }
    }

    /**
     * 复制文件夹
     * @param srcDir 源目录
     * @param destDir 目标目录
     */
    @JvmStatic
    fun copyDir(srcDir: File?, destDir: File?) {
        // Null arguments or a missing source do nothing. A file source is copied to destFile as a
        // file; a directory source is copied child by child.
        if (srcDir == null || destDir == null) {
            return
        }

        if (!srcDir.exists()) {
            return
        }
        // The destination is created only for directory sources; for a file source,
        // copyStreamToFile writes destDir itself.
        if (!destDir.exists() && srcDir.isDirectory) {
            destDir.mkdirs()
        }
        if (srcDir.isFile) {
            copyFile(srcDir, destDir)
        } else if (srcDir.isDirectory) {
            // listFiles and list are read separately and matched by index, so each child's name is
            // used to build its destination path.
            val fileData = srcDir.listFiles()
            val fileNames = srcDir.list()
            if (fileData != null && fileData.size != 0 && fileNames != null && fileNames.size != 0) {
                for (i in fileData.indices) {
                    val srcFile = fileData[i]
                    val fileName = fileNames[i]
                    copyDir(srcFile, File(destDir.absolutePath + "/" + fileName))
                }
            } else {
                //源目录为空时重建空的目标目录
                if (destDir.exists()) {
                    destDir.delete()
                    destDir.mkdirs()
                }
            }
        }
    }

    @JvmStatic
    suspend fun copyDirAsync(srcDir: File?, destDir: File?) {
        withContext(Dispatchers.IO) {
            copyDir(srcDir, destDir);
        }

    }

    /**
     * 计算目录大小
     * @param f 指定目录
     * @return
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getFileSize(f: File): Long {
        //取得文件夹大小
        var size: Long = 0
        // listFiles gives null for a plain file or an unreadable directory, so passing a file
        // returns 0, not its length.
        val flist = f.listFiles() ?: return 0

        run {
            var i = 0
            val len = flist.size
            // Adds file lengths and recurses into subdirectories; a folder with a 100-byte file
            // and a subfolder holding a 50-byte file totals 150.
            while (i < len) {
                if (flist[i].isDirectory) {
                    size = size + getFileSize(flist[i])
                } else {
                    size = size + flist[i].length()
                }
                i++
            }
        }
        return size
    }

    /**
     * 获取扩展名
     * @param path 文件路径
     * @return
     */
    @JvmStatic
    fun getExtensionName(path: String?): String? {
        if (path != null) {
            // Takes the text after the last dot: "a.tar.gz" gives "gz", while "a." and "readme"
            // give null.
            val dot = path.lastIndexOf('.')
            if (dot >= 0 && dot < path.length - 1) {
                return path.substring(dot + 1)
            }
        }
        return null
    }

    /**
     * 读取Assets文件内容 返回JSONArray Object
     *
     * @param assets AssetManager
     * @param fileName Assets名称
     * @param charset 字符集
     * @return 返回数据源
     */
    @JvmStatic
    fun loadJsonArrayFromAssets(assets: AssetManager, fileName: String, charset: String): JSONArray? {
        // Null both when the asset cannot be read and when its text is not a JSON array.
        val file_data = stringFromAssets(assets, fileName, charset) ?: return null
        var jsonArray: JSONArray?

        try {
            jsonArray = JSONArray(file_data)
        } catch (e: JSONException) {
            jsonArray = null
            e.printStackTrace()
        }

        return jsonArray
    }

    @JvmStatic
    suspend fun loadJsonArrayFromAssetsAsync(assets: AssetManager, fileName: String, charset: String): JSONArray? {
        return withContext(Dispatchers.IO) {
            loadJsonArrayFromAssets(assets, fileName, charset)
        }
    }

    /**
     * 将Assets文本文件中的内容读取为字符串
     */
    @JvmStatic
    fun stringFromAssets(assets: AssetManager, fileName: String, charset: String): String? {
        try {
            val fin = assets.open(fileName)

            // Same single-read approach as stringFromFile, sized from available() on the asset
            // stream.
            val buffer = ByteArray(fin.available())
            fin.read(buffer)
            fin.close()

            return String(buffer, Charset.forName(charset))
        } catch (err: Exception) {
            LogEx.error(err.toString())
            return null
        }
    }

    @JvmStatic
    suspend fun stringFromAssetsAsync(assets: AssetManager, fileName: String, charset: String): String? {
        return withContext(Dispatchers.IO) {
            stringFromAssets(assets, fileName, charset)
        }
    }



    @JvmStatic
    fun getVideoContentUri(context: Context?, path: String): Uri? {
        if (context == null) {
            return null
        }
        val contentResolver: ContentResolver = context.getContentResolver()
        val baseUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf<String>(MediaStore.Video.Media._ID)
        // Finds the MediaStore row whose DATA column equals the path. If found, returns base URI
        // plus the row id, so id 42 gives ".../video/media/42".
        val cursor: Cursor? = contentResolver.query(
            baseUri, projection, MediaStore.Video.Media.DATA + "=? ",
            arrayOf<String>(path), null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val idIndex: Int = cursor.getColumnIndex(MediaStore.Video.Media._ID)
            return if (idIndex >= 0) {
                val id: Int = cursor.getInt(idIndex)
                Uri.withAppendedPath(baseUri, "" + id)
            } else {
                null
            }
        } else {
            // With no row found, a row is inserted for an existing file and the insert's Uri is
            // returned; a missing file gives null.
            if (File(path).exists()) {
                val values = ContentValues()
                values.put(MediaStore.Video.Media.DATA, path)
                return context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
        return null
    }

    @JvmStatic
    fun getImageContentUri(context: Context?, path: String): Uri? {
        if (context == null) {
            return null
        }
        val contentResolver: ContentResolver = context.getContentResolver()
        val baseUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf<String>(MediaStore.Images.Media._ID)
        // Same lookup-or-insert flow as getVideoContentUri, against the image collection.
        val cursor: Cursor? = contentResolver.query(
            baseUri, projection, MediaStore.Images.Media.DATA + "=? ",
            arrayOf<String>(path), null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val idIndex: Int = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            return if (idIndex >= 0) {
                val id: Int = cursor.getInt(idIndex)
                Uri.withAppendedPath(baseUri, "" + id)
            } else {
                null
            }
        } else {
            if (File(path).exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                return context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
        return null
    }

    @JvmStatic
    fun getFileCharNum(file: File, charset: String): Long {
        try {
            // Counts decoded characters, not bytes, by skipping through the reader until skip
            // returns 0. A UTF-8 file holding "中a" is 4 bytes but counts 2. Any error is logged
            // and gives 0.
            val inputStream = FileInputStream(file)
            val reader = InputStreamReader(inputStream, charset)
            var num: Long = 0
            while (true) {
                val skip = reader.skip(MAX_SKIP_COUNT)
                if (skip <= 0) {
                    break
                }
                num += skip
            }
            reader.close()
            return num
        } catch (error: Exception) {
            LogEx.error(error.toString())
        }
        return 0
    }

    /**
     * 静默关闭对象
     *
     * @param closeable
     *            需要关闭的对象
     */
    @JvmStatic
    fun closeQuite(closeable: Closeable?) {
        // Null is allowed; close errors are printed and never thrown, so this can be called safely
        // inside finally blocks.
        if (closeable == null) return

        try {
            closeable.close()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }


}
