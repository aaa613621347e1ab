package com.sydalin.autoinit.api

import com.sydalin.autoinit.interfaces.IAutoInitializer

/** The registered module initializers, one per class, in the order they were first registered. */
object InitializerRegister {
    private val initializers = LinkedHashMap<Class<*>, IAutoInitializer>()

    @JvmStatic
    fun register(initializer: IAutoInitializer) {
        initializers[initializer.javaClass] = initializer
    }

    @JvmStatic
    fun getInitializers(): Iterator<IAutoInitializer> = initializers.values.toList().iterator()
}
