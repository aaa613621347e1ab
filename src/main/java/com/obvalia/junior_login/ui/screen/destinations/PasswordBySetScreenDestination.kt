/*
 * Defines the navigation destination for the password-setting screen with the compose-destinations
 * library. It builds a route string from four arguments, declares each argument's nav type, and
 * reads the arguments back from a Bundle or SavedStateHandle into NavArgs before it shows
 * PasswordBySetScreen. The path segments that invoke writes must match the placeholder order in
 * route, and argsFrom reads the same keys back. isPad, countryCode and phone are required path
 * segments, and veritifyCode is an optional query parameter.
 */
package com.obvalia.junior_login.ui.screen.destinations

import android.os.Bundle
import androidx.annotation.RestrictTo
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsBooleanNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import com.obvalia.junior_login.ui.screen.PasswordBySetScreen

object PasswordBySetScreenDestination : TypedDestination<PasswordBySetScreenDestination.NavArgs> {

    /**
     * Passes the fields to the operator overload, so both entry points build the route the same
     * way.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(isPad, countryCode, phone, veritifyCode)
    }

    operator fun invoke(
        isPad: Boolean,
        countryCode: String,
        phone: String,
        veritifyCode: String?,
    ): Direction {
        // Segments must follow the order of route: isPad, countryCode, phone, then the
        // veritifyCode query. Each value is serialized by its nav type before it is joined in.
        return Direction(
            baseRoute +
                "/${DestinationsBooleanNavType.serializeValue(isPad)}" +
                "/${DestinationsStringNavType.serializeValue("countryCode", countryCode)}" +
                "/${DestinationsStringNavType.serializeValue("phone", phone)}" +
                "?veritifyCode=${DestinationsStringNavType.serializeValue("veritifyCode", veritifyCode)}"
        )
    }

    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    override val baseRoute = "password_by_set_screen"

    /**
     * Placeholder names must match the names in arguments and the keys that argsFrom reads, or
     * values will not be found.
     */
    override val route = "$baseRoute/{isPad}/{countryCode}/{phone}?veritifyCode={veritifyCode}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("isPad") {
                type = DestinationsBooleanNavType
            },
            navArgument("countryCode") {
                type = DestinationsStringNavType
            },
            navArgument("phone") {
                type = DestinationsStringNavType
            },
            navArgument("veritifyCode") {
                type = DestinationsStringNavType
                // Lets veritifyCode be absent or null, which matches its String? type in NavArgs.
                nullable = true
            },
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Destructuring takes values by the declaration order of NavArgs, not by name.
        val (isPad, countryCode, phone, veritifyCode) = navArgs
        PasswordBySetScreen(destinationsNavigator, isPad, countryCode, phone, veritifyCode)
    }

    /**
     * A missing required key throws RuntimeException. A missing veritifyCode becomes null instead.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.safeGet(bundle, "isPad")
                ?: throw RuntimeException("'isPad' argument is mandatory, but was not present!"),
            countryCode = DestinationsStringNavType.safeGet(bundle, "countryCode")
                ?: throw RuntimeException("'countryCode' argument is mandatory, but was not present!"),
            phone = DestinationsStringNavType.safeGet(bundle, "phone")
                ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            veritifyCode = DestinationsStringNavType.safeGet(bundle, "veritifyCode"),
        )
    }

    /**
     * Applies the same required and optional rules as the Bundle overload, reading from a
     * SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.get(savedStateHandle, "isPad")
                ?: throw RuntimeException("'isPad' argument is mandatory, but was not present!"),
            countryCode = DestinationsStringNavType.get(savedStateHandle, "countryCode")
                ?: throw RuntimeException("'countryCode' argument is mandatory, but was not present!"),
            phone = DestinationsStringNavType.get(savedStateHandle, "phone")
                ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            veritifyCode = DestinationsStringNavType.get(savedStateHandle, "veritifyCode"),
        )
    }

    /**
     * Field order matters because Content destructures by position.
     */
    data class NavArgs(
        val isPad: Boolean,
        val countryCode: String,
        val phone: String,
        val veritifyCode: String?,
    )
}
