/*
 * Gives each destination a DestinationSpec typed by its own arguments.
 */
package com.obvalia.junior_login.ui.screen.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

interface TypedDestination<T> : DestinationSpec<T>
