/*
 * Wraps either a platform WebChromeClient.FileChooserParams or some other object read by
 * reflection, so callers see one API over both. Each accessor returns the platform value when
 * androidParams is set and otherwise reads a snapshot built once at construction. The other
 * object's getters are invoked only during that capture, while createIntent is looked up then and
 * invoked again on each call. fromX5 returns null when capture fails, so an instance never holds a
 * reflected object without a snapshot.
 */
package com.rendavel.web.webkit

import android.content.Intent
import android.webkit.WebChromeClient
import java.lang.reflect.Method

class FileChooserParams private constructor(
    private val androidParams: WebChromeClient.FileChooserParams?,
    private val x5Params: Any?,
) {
    /**
     * Captured eagerly so that a non-matching object fails at construction with
     * IllegalArgumentException, which fromX5 turns into null, instead of failing later in a
     * getter.
     */
    private val x5Snapshot: X5Snapshot? = if (x5Params != null) {
        X5Snapshot.capture(x5Params) ?: throw IllegalArgumentException(
            "X5 file chooser parameters unavailable"
        )
    } else {
        null
    }

    /**
     * Reached only when androidParams is null, and the factories always pass exactly one non-null
     * source, so this check fails only if that rule is broken.
     */
    private fun requireX5Snapshot(): X5Snapshot {
        return checkNotNull(x5Snapshot) { "X5 file chooser parameters unavailable" }
    }

    val mode: Int
        get() {
            androidParams?.let { return it.mode }
            return requireX5Snapshot().mode
        }

    fun getAcceptTypes(): Array<String> {
        // A null platform array becomes an empty one, and the snapshot array is copied so callers
        // cannot change the cached values.
        androidParams?.let { return it.acceptTypes ?: emptyArray() }
        return requireX5Snapshot().acceptTypes.copyOf()
    }

    val isCaptureEnabled: Boolean
        get() {
            androidParams?.let { return it.isCaptureEnabled }
            return requireX5Snapshot().captureEnabled
        }

    val title: CharSequence?
        get() {
            androidParams?.let { return it.title }
            return requireX5Snapshot().title
        }

    val filenameHint: String?
        get() {
            androidParams?.let { return it.filenameHint }
            return requireX5Snapshot().filenameHint
        }

    fun createIntent(): Intent {
        androidParams?.let { return it.createIntent() }
        val snapshot = requireX5Snapshot()
        // The cached method runs on the live object each time; a thrown exception or a non-Intent
        // result both end in IllegalStateException, never a null Intent.
        return runCatching {
            snapshot.createIntentMethod.invoke(requireNotNull(x5Params)) as? Intent
        }.getOrElse {
            null
        } ?: throw IllegalStateException("X5 file chooser intent unavailable")
    }

    private class X5Snapshot(
        val mode: Int,
        val acceptTypes: Array<String>,
        val captureEnabled: Boolean,
        val title: CharSequence?,
        val filenameHint: String?,
        val createIntentMethod: Method
    ) {
        companion object {
            fun capture(target: Any): X5Snapshot? {
                return runCatching {
                    val targetClass = target.javaClass
                    // Keys methods by name and arity, for example getMode/0, so only zero-argument
                    // overloads match; when several public methods share a key, associateBy keeps
                    // the last one.
                    val methods = targetClass.methods.associateBy { "${it.name}/${it.parameterTypes.size}" }

                    // Each getter must exist with a compatible return type; a missing or
                    // mismatched one returns null from capture, discarding the whole snapshot.
                    val mode = methods["getMode/0"]
                        ?.takeIf { it.returnType == Int::class.javaPrimitiveType }
                        ?: return null
                    val acceptTypes = methods["getAcceptTypes/0"]
                        ?.takeIf { it.returnType.isArray && it.returnType.componentType == String::class.java }
                        ?: return null
                    val captureEnabled = methods["isCaptureEnabled/0"]
                        ?.takeIf { it.returnType == Boolean::class.javaPrimitiveType }
                        ?: return null
                    val title = methods["getTitle/0"]
                        ?.takeIf { CharSequence::class.java.isAssignableFrom(it.returnType) }
                        ?: return null
                    val filenameHint = methods["getFilenameHint/0"]
                        ?.takeIf { String::class.java.isAssignableFrom(it.returnType) }
                        ?: return null
                    val createIntent = methods["createIntent/0"]
                        ?.takeIf { Intent::class.java.isAssignableFrom(it.returnType) }
                        ?: return null

                    // A null or non-Int mode, a null capture flag or any non-String element in
                    // acceptTypes returns null, while a null title or filenameHint is kept as
                    // null; exceptions thrown by invoke are caught by runCatching and also give
                    // null.
                    X5Snapshot(
                        mode = mode.invoke(target) as? Int ?: return null,
                        acceptTypes = when (val rawTypes = acceptTypes.invoke(target)) {
                            // A null array is read as no accepted types, the same as the platform
                            // branch.
                            null -> emptyArray()
                            is Array<*> -> rawTypes.map { it as? String ?: return null }.toTypedArray()
                            else -> return null
                        },
                        captureEnabled = captureEnabled.invoke(target) as? Boolean ?: return null,
                        title = title.invoke(target) as? CharSequence,
                        filenameHint = filenameHint.invoke(target) as? String,
                        createIntentMethod = createIntent,
                    )
                }.getOrNull()
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromAndroid(params: WebChromeClient.FileChooserParams?): FileChooserParams? {
            return params?.let { FileChooserParams(it, null) }
        }

        @JvmStatic
        fun fromX5(params: Any?): FileChooserParams? = try {
            params?.let { FileChooserParams(null, it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
