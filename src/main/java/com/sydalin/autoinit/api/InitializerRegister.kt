package com.sydalin.autoinit.api

import com.sydalin.autoinit.interfaces.IAutoInitializer

/** The set of registered module initializers, in the order they were registered. */
object InitializerRegister {
    private val initializers = LinkedHashSet<IAutoInitializer>()

    @JvmStatic
    fun register(initializer: IAutoInitializer) {
        initializers.add(initializer)
    }

    @JvmStatic
    fun getInitializers(): Iterator<IAutoInitializer> = initializers.toList().iterator()
}
