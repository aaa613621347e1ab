/*
 * Combines a Unit-argument typed destination with the library's argument-free direction spec.
 */
package com.obvalia.junior_login.ui.screen.destinations

import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

internal interface DirectionDestination : TypedDestination<Unit>, DirectionDestinationSpec
