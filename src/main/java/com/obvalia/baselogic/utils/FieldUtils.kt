/*
 * Reflection helpers that read or write a Field on a target object, making the field accessible
 * first. The public readField and two-argument writeField absorb every exception: a failed read
 * returns null and a failed write only prints the stack trace. The four-argument writeField lets
 * IllegalAccessException reach the caller instead.
 */
package com.obvalia.baselogic.utils

import java.lang.reflect.Field

object FieldUtils {
    fun readField(field: Field, target: Any): Any? {
        return try {
            // This calls the private three-argument overload with forceAccess true. Any failure
            // there becomes null, so a failed read looks the same as a field whose value is null.
            FieldUtils.readField(field, target, true)
        } catch (e: Exception) {
            null
        }
    }

    fun writeField(field: Field, target: Any, value: Any) {
        try {
            FieldUtils.writeField(field, target, value, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IllegalAccessException::class)
    private fun readField(field: Field, target: Any, forceAccess: Boolean): Any {
        // Accessibility is only switched on, never off, so a field that is already accessible is
        // left untouched.
        if (forceAccess && !field.isAccessible) {
            field.isAccessible = true
        }

        return field[target]
    }

    @Throws(IllegalAccessException::class)
    fun writeField(field: Field, target: Any, value: Any, forceAccess: Boolean) {
        if (forceAccess && !field.isAccessible) {
            field.isAccessible = true
        }

        field.set(target, value)
    }

    fun getDeclaredField(clazz: Class<*>, fieldName: String, forceAccess: Boolean): Field? {
        return try {
            val field: Field = clazz.getDeclaredField(fieldName)
            // The flag is set to forceAccess either way, so passing false also clears access
            // granted earlier on this Field.
            field.isAccessible = forceAccess
            field
        } catch (e: NoSuchFieldException) {
            // Only a missing field maps to null; other exceptions, such as SecurityException,
            // still propagate.
            null
        }
    }
}
