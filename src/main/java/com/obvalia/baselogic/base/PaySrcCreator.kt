package com.obvalia.baselogic.base

/**
 * Supplies the pay source code that pay requests carry (BaseApp.getPaySrc).
 */
interface PaySrcCreator {
    fun getPaySrc(): Int
}
