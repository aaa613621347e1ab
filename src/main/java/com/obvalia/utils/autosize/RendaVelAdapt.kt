package com.obvalia.utils.autosize

/**
 * Marks a page that adapts its own screen density (RendaVelBaseActivity does it in getResources
 * through AutoSizeCompat), as opposed to AutoSize's CancelAdapt and CustomAdapt pages.
 */
interface RendaVelAdapt
