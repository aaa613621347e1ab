/*
 * Reads and writes JSON and plain text through FileEx, from files or from the app's assets, always
 * with a charset name chosen by the caller. Every operation has a blocking form and a suspend form
 * that must be called from a coroutine. Reads return a nullable value and writes return a Boolean,
 * so callers must check the result. No method declares an exception.
 */
package com.obvalia.utils.file

import android.content.res.AssetManager

import com.obvalia.utils.FileEx

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

object JsonFiles {
    /**
     * charset is a charset name string such as "UTF-8", passed through unchanged.
     */
    @JvmStatic
    fun readObject(file: File, charset: String): JSONObject? {
        return FileEx.loadFromFile(file, charset)
    }

    @JvmStatic
    suspend fun readObjectAsync(
        file: File,
        charset: String
    ): JSONObject? {
        return FileEx.loadFromFileAsync(file, charset)
    }

    @JvmStatic
    fun readArray(
        file: File,
        charset: String
    ): JSONArray? {
        return FileEx.loadJsonArrayFromFile(file, charset)
    }

    @JvmStatic
    suspend fun readArrayAsync(
        file: File,
        charset: String
    ): JSONArray? {
        return FileEx.loadJsonArrayFromFileAsync(file, charset)
    }

    /**
     * Takes an AssetManager rather than a Context, so callers pass context.assets.
     */
    @JvmStatic
    fun readArrayFromAssets(
        assetManager: AssetManager,
        assetPath: String,
        charset: String
    ): JSONArray? {
        return FileEx.loadJsonArrayFromAssets(assetManager, assetPath, charset)
    }

    @JvmStatic
    suspend fun readArrayFromAssetsAsync(
        assetManager: AssetManager,
        assetPath: String,
        charset: String
    ): JSONArray? {
        return FileEx.loadJsonArrayFromAssetsAsync(assetManager, assetPath, charset)
    }

    /**
     * writeObject and writeArray both call FileEx.saveToFile. The compiler picks the overload from
     * the static JSONObject or JSONArray parameter type.
     */
    @JvmStatic
    fun writeObject(value: JSONObject, file: File, charset: String): Boolean {
        return FileEx.saveToFile(value, file, charset)
    }

    /**
     * The suspend form picks its saveToFileAsync overload from the parameter type in the same way.
     */
    @JvmStatic
    suspend fun writeObjectAsync(
        value: JSONObject,
        file: File,
        charset: String
    ): Boolean {
        return FileEx.saveToFileAsync(value, file, charset)
    }

    @JvmStatic
    fun writeArray(value: JSONArray, file: File, charset: String): Boolean {
        return FileEx.saveToFile(value, file, charset)
    }

    @JvmStatic
    suspend fun writeArrayAsync(
        value: JSONArray,
        file: File,
        charset: String
    ): Boolean {
        return FileEx.saveToFileAsync(value, file, charset)
    }

    /**
     * Returns the file content as a string without parsing it.
     */
    @JvmStatic
    fun readText(file: File, charset: String): String? {
        return FileEx.stringFromFile(file, charset)
    }

    @JvmStatic
    suspend fun readTextAsync(file: File, charset: String): String? {
        return FileEx.stringFromFileAsync(file, charset)
    }

    @JvmStatic
    fun readTextFromAssets(
        assetManager: AssetManager,
        assetPath: String,
        charset: String
    ): String? {
        return FileEx.stringFromAssets(assetManager, assetPath, charset)
    }

    @JvmStatic
    suspend fun readTextFromAssetsAsync(
        assetManager: AssetManager,
        assetPath: String,
        charset: String
    ): String? {
        return FileEx.stringFromAssetsAsync(assetManager, assetPath, charset)
    }
}
