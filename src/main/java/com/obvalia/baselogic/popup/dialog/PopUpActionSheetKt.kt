package com.obvalia.baselogic.popup.dialog

/**
 * 箭头朝上
 */
const val DIRECTION_UP = 0

/**
 * 箭头朝下
 */
const val DIRECTION_DOWN = 1
