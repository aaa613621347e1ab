/*
 * Finds by reflection the RendaVelViewModel subtype given as a generic argument in an object's
 * class hierarchy. It walks up the superclasses, reading each one's generic superclass, and
 * returns the first matching type argument.
 */
package com.obvalia.baselogic.utils

import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import java.lang.reflect.ParameterizedType

object ClassUtil {

    private fun <T> getGenericClass(clazz: Class<*>, filterClass: Class<*>): Class<T>? {
        var funcClazz: Class<*> = clazz
        var superClazz = clazz.superclass

        while (superClazz != null && funcClazz.name != superClazz.name) {
            val superType = funcClazz.genericSuperclass

            if (superType is ParameterizedType) {
                val subClassType = superType.actualTypeArguments

                for (item in subClassType) {
                    // Each type argument must be a plain Class; a type variable or a parameterized
                    // argument makes this cast throw.
                    val subClass = item as Class<*>

                    // The nearest generic superclass is checked first, and within it the first
                    // assignable argument wins.
                    if (filterClass.isAssignableFrom(subClass)) {
                        return subClass as Class<T>?
                    }
                }
            }

            funcClazz = superClazz
            superClazz = superClazz.superclass
        }

        return null
    }

    /**
     * Returns null when no argument matches or only the base RendaVelViewModel is found.
     */
    fun <T> getViewModel(obj: Any): Class<T>? {
        val clazz = getGenericClass<T>(obj.javaClass, RendaVelViewModel::class.java)

        clazz?.let {
            // The base RendaVelViewModel itself counts as no specific model.
            if (it == RendaVelViewModel::class.java) {
                return null
            }
        }

        return clazz
    }
}
