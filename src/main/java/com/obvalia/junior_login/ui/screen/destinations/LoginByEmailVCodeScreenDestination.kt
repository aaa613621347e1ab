/*
 * Defines the navigation destination that shows LoginByEmailVCodeScreen with two optional
 * arguments, isPad and titleNavSpace. invoke encodes both values into the route's query, the
 * navigation library parses them back using arguments, and argsFrom turns a Bundle or
 * SavedStateHandle into NavArgs. Content hands those values, with the navigator, to the screen.
 */
package com.obvalia.junior_login.ui.screen.destinations

import android.os.Bundle
import androidx.annotation.RestrictTo
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsBooleanNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsIntNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import com.obvalia.junior_login.ui.screen.LoginByEmailVCodeScreen

object LoginByEmailVCodeScreenDestination : TypedDestination<LoginByEmailVCodeScreenDestination.NavArgs> {

    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    override val baseRoute = "login_by_email_v_code_screen"

    // Must be initialized after baseRoute, which it is built from
    override val route = "${baseRoute}?isPad={isPad}&titleNavSpace={titleNavSpace}"

    /**
     * Defaults here match those in invoke and in arguments, so all three must change together.
     */
    data class NavArgs(
        val isPad: Boolean = false,
        val titleNavSpace: Int = 0
        )

    /**
     * Reads both values from the bundle and throws a RuntimeException if either key is absent; the
     * defaults declared in arguments are what fill those keys when a route omits them.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.safeGet(bundle, "isPad")
                ?: throw RuntimeException("'isPad' argument is not mandatory and not nullable but was not present!"),titleNavSpace = DestinationsIntNavType.safeGet(bundle, "titleNavSpace")
                ?: throw RuntimeException("'titleNavSpace' argument is not mandatory and not nullable but was not present!")
        )
    }

    /**
     * Mirrors the Bundle overload for a SavedStateHandle, with the same keys and the same failure
     * when a key is absent.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.get(savedStateHandle, "isPad")
                ?: throw RuntimeException("'isPad' argument is not mandatory and not nullable but was not present!"),titleNavSpace = DestinationsIntNavType.get(savedStateHandle, "titleNavSpace")
                ?: throw RuntimeException("'titleNavSpace' argument is not mandatory and not nullable but was not present!")
        )
    }

    override operator fun invoke(navArgs: NavArgs): Direction {
        return invoke(isPad = navArgs.isPad,titleNavSpace = navArgs.titleNavSpace)

    }

    /**
     * Each value is serialized by its nav type under the same query key used in route, so the
     * library and argsFrom find it again.
     */
    public operator fun invoke(isPad: Boolean = false,titleNavSpace: Int = 0): Direction {
        return Direction(
            "${baseRoute}?isPad=${DestinationsBooleanNavType.serializeValue(isPad)}" +
                "&titleNavSpace=${DestinationsIntNavType.serializeValue(titleNavSpace)}"
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content(): Unit {
        // Destructuring follows the NavArgs constructor order, so reordering its fields would
        // silently swap these two values.
        val (isPad, titleNavSpace) = navArgs
        LoginByEmailVCodeScreen(
            
            destinationsNavigator, 
            
            isPad,titleNavSpace,)
    }

    /**
     * Keys must match the placeholders in route and the names argsFrom reads.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("isPad") {
                type = DestinationsBooleanNavType
                defaultValue = false
            },navArgument("titleNavSpace") {
                type = DestinationsIntNavType
                defaultValue = 0
            },
        )
}
