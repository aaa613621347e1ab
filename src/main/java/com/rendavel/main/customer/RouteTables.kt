package com.rendavel.main.customer

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * Loads ARouter's route tables. In a Gradle build ARouter's register plugin writes these calls into
 * LogisticsCenter; this build (buildtools/routes.py) makes the tables of module "app" from the app's
 * annotations, and ARouter's own library brings those of "arouterapi". They are loaded before ARouter.init.
 */
object RouteTables {
    private val MODULES = listOf("app", "arouterapi")
    private val KINDS = listOf("Root", "Providers", "Interceptors")

    fun register() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (module in MODULES) {
            for (kind in KINDS) {
                val table = "com.alibaba.android.arouter.routes.ARouter\$\$$kind\$\$$module"
                try {
                    Class.forName(table)
                } catch (absent: ClassNotFoundException) {
                    continue
                }
                register.invoke(null, table)
            }
        }
    }
}
