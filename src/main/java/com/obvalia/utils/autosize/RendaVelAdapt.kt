package com.obvalia.utils.autosize

/** Marks a page whose layouts are scaled to the app's design width (see RendavelAdaptStrategy). */
interface RendaVelAdapt
