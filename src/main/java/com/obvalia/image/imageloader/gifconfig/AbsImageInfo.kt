/*
 * Carries mutable image dimensions, both defaulting to zero, to listeners.
 */
package com.obvalia.image.imageloader.gifconfig

class AbsImageInfo(var width: Int = 0, var height: Int = 0)
