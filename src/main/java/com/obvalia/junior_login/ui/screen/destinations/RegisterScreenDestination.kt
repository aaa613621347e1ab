/*
 * Defines the navigation destination for RegisterScreen, which carries one required Boolean,
 * isPad, as a path segment. The operator invoke builds the Direction, argsFrom reads isPad back
 * from a Bundle or a SavedStateHandle, and Content passes it to the screen.
 */
package com.obvalia.junior_login.ui.screen.destinations

import android.os.Bundle
import androidx.annotation.RestrictTo
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsBooleanNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import com.obvalia.junior_login.ui.screen.RegisterScreen

object RegisterScreenDestination : TypedDestination<RegisterScreenDestination.NavArgs> {

    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    override val baseRoute: String = "register_screen"

    /**
     * The route has a single path placeholder and no query part.
     */
    override val route: String = "$baseRoute/{isPad}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("isPad") {
                type = DestinationsBooleanNavType
            }
        )

    /**
     * If isPad is absent, this throws a RuntimeException instead of falling back to a default.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            isPad =
                    DestinationsBooleanNavType.safeGet(bundle, "isPad") ?:
                    throw RuntimeException("'isPad' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.get(savedStateHandle, "isPad") ?: throw RuntimeException("'isPad' argument is mandatory, but was not present!")
        )
    }

    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
            isPad = navArgs.isPad
        )
    }

    operator fun invoke(
        isPad: Boolean
    ): Direction {
        // The serialized isPad fills the {isPad} placeholder, so the result is register_screen, a
        // slash, then the value.
        return Direction(
            baseRoute + "/" + DestinationsBooleanNavType.serializeValue(isPad)
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Destructuring takes the first and only component of NavArgs.
        val (isPad) = navArgs
        RegisterScreen(
            navigator = destinationsNavigator,
            isPad = isPad
        )
    }

    data class NavArgs(
        val isPad: Boolean
    )
}
