/*
 * Defines the navigation destination for RegisterInputVCodeScreen, with three required path
 * arguments (isPad, countryCode, phone) and three optional query arguments. The operator invoke
 * turns these values into a Direction whose text follows the route template. Either argsFrom
 * overload reads them back into NavArgs from a Bundle or a SavedStateHandle. Content then
 * destructures NavArgs and passes the values to the screen. The route, the arguments list, both
 * argsFrom overloads and invoke all use the same six key strings, so a rename must touch every one
 * of them.
 */
package com.obvalia.junior_login.ui.screen.destinations

import android.os.Bundle
import androidx.annotation.RestrictTo
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsBooleanNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsLongNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import com.obvalia.junior_login.ui.screen.RegisterInputVCodeScreen

/**
 * Implementing TypedDestination with NavArgs as the type parameter gives callers typed arguments
 * instead of raw bundle lookups.
 */
object RegisterInputVCodeScreenDestination : TypedDestination<RegisterInputVCodeScreenDestination.NavArgs> {

    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    override val baseRoute: String = "register_input_v_code_screen"

    /**
     * The three braces in the path and the three query pairs must match the segments that invoke
     * appends, in the same order: three slash segments, then the pairs joined by ? and &.
     */
    override val route: String = "$baseRoute/{isPad}/{countryCode}/{phone}?defultNeedPictureCode={defultNeedPictureCode}&defultPictureCodeUrl={defultPictureCodeUrl}&defultPictureCodeId={defultPictureCodeId}"

    /**
     * As a getter, this builds a new list on every access rather than storing one.
     */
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
            navArgument("defultNeedPictureCode") {
                type = DestinationsBooleanNavType
                // Marking the query arguments nullable lets them be left out, which matches the
                // nullable fields in NavArgs.
                nullable = true
            },
            navArgument("defultPictureCodeUrl") {
                type = DestinationsStringNavType
                nullable = true
            },
            navArgument("defultPictureCodeId") {
                type = DestinationsLongNavType
                nullable = true
            }
        )

    /**
     * A missing isPad, countryCode or phone throws a RuntimeException that names the key; the
     * three optional values are passed through as returned, so they may be null.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.safeGet(bundle, "isPad") ?:
                throw RuntimeException("'isPad' argument is mandatory, but was not present!"),
            countryCode = DestinationsStringNavType.safeGet(bundle, "countryCode") ?:
                throw RuntimeException("'countryCode' argument is mandatory, but was not present!"),
            phone = DestinationsStringNavType.safeGet(bundle, "phone") ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            defultNeedPictureCode = DestinationsBooleanNavType.safeGet(bundle, "defultNeedPictureCode"),
            defultPictureCodeUrl = DestinationsStringNavType.safeGet(bundle, "defultPictureCodeUrl"),
            defultPictureCodeId = DestinationsLongNavType.safeGet(bundle, "defultPictureCodeId")
        )
    }

    /**
     * Follows the same contract as the Bundle overload but reads from a SavedStateHandle, so a
     * ViewModel can get the same NavArgs.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            isPad = DestinationsBooleanNavType.get(savedStateHandle, "isPad") ?:
                throw RuntimeException("'isPad' argument is mandatory, but was not present!"),
            countryCode = DestinationsStringNavType.get(savedStateHandle, "countryCode") ?:
                throw RuntimeException("'countryCode' argument is mandatory, but was not present!"),
            phone = DestinationsStringNavType.get(savedStateHandle, "phone") ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            defultNeedPictureCode = DestinationsBooleanNavType.get(savedStateHandle, "defultNeedPictureCode"),
            defultPictureCodeUrl = DestinationsStringNavType.get(savedStateHandle, "defultPictureCodeUrl"),
            defultPictureCodeId = DestinationsLongNavType.get(savedStateHandle, "defultPictureCodeId")
        )
    }

    /**
     * Delegating to the operator invoke means a NavArgs instance and separate values produce the
     * same route text.
     */
    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
            isPad = navArgs.isPad,
            countryCode = navArgs.countryCode,
            phone = navArgs.phone,
            defultNeedPictureCode = navArgs.defultNeedPictureCode,
            defultPictureCodeUrl = navArgs.defultPictureCodeUrl,
            defultPictureCodeId = navArgs.defultPictureCodeId
        )
    }

    operator fun invoke(
        isPad: Boolean,
        countryCode: String,
        phone: String,
        defultNeedPictureCode: Boolean?,
        defultPictureCodeUrl: String?,
        defultPictureCodeId: Long?
    ): Direction {
        // The concatenation order must follow the route template. String values are passed along
        // with their argument name, while the Boolean and Long values are passed alone.
        return Direction(
            baseRoute +
                "/" + DestinationsBooleanNavType.serializeValue(isPad) +
                "/" + DestinationsStringNavType.serializeValue("countryCode", countryCode) +
                "/" + DestinationsStringNavType.serializeValue("phone", phone) +
                "?defultNeedPictureCode=" + DestinationsBooleanNavType.serializeValue(defultNeedPictureCode) +
                "&defultPictureCodeUrl=" + DestinationsStringNavType.serializeValue("defultPictureCodeUrl", defultPictureCodeUrl) +
                "&defultPictureCodeId=" + DestinationsLongNavType.serializeValue(defultPictureCodeId)
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Destructuring is positional, so reordering the NavArgs fields would swap values of the
        // same type, such as countryCode and phone, without any compile error.
        val (isPad, countryCode, phone, defultNeedPictureCode, defultPictureCodeUrl, defultPictureCodeId) = navArgs
        // The three optional arguments become the screen's Init parameters.
        RegisterInputVCodeScreen(
            navigator = destinationsNavigator,
            isPad = isPad,
            countryCode = countryCode,
            phone = phone,
            needPictureCodeInit = defultNeedPictureCode,
            pictureCodeUrlInit = defultPictureCodeUrl,
            pictureCodeIdInit = defultPictureCodeId
        )
    }

    /**
     * The order of the fields here sets the component order that Content relies on.
     */
    data class NavArgs(
        val isPad: Boolean,
        val countryCode: String,
        val phone: String,
        val defultNeedPictureCode: Boolean?,
        val defultPictureCodeUrl: String?,
        val defultPictureCodeId: Long?
    )
}
