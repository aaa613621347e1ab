/*
 * Builds a Material Colors set whose defaults are read from application color resources through
 * ResourcesUtils and BaseApp.getApplication(). Default expressions run on every call that omits
 * the argument, so each lightColors() call reads those resources again.
 */
package com.obvalia.compose.deftheme

import androidx.compose.material.Colors
import androidx.compose.ui.graphics.Color
import cn.cydevex.ResourcesUtils
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.R

/**
 * Arguments go to the Colors constructor by position, in its own order: primary, primaryVariant,
 * secondary, secondaryVariant, background, surface, error, then the on-colors and isLight. That
 * order differs from this parameter list, so reordering either side would silently swap colors.
 */
fun lightColors(
    primary: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.l)),
    primaryVariant: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.m)),
    onPrimary: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.i)),
    secondary: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.n)),
    secondaryVariant: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.o)),
    onSecondary: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.j)),
    background: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.e)),
    onBackground: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.g)),
    surface: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.p)),
    onSurface: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.k)),
    error: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.f)),
    onError: Color = Color(ResourcesUtils.getColor(BaseApp.getApplication(), R.color.h)),
    isLight: Boolean = true,
) = Colors(
    primary,
    primaryVariant,
    secondary,
    secondaryVariant,
    background,
    surface,
    error,
    onPrimary,
    onSecondary,
    onBackground,
    onSurface,
    onError,
    isLight
)
