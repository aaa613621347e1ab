/*
 * Defines the navigation destination for PasswordInputVerifyCodeScreen: a route with three
 * required path segments and four optional query parameters. The invoke functions turn argument
 * values into a concrete route string wrapped in a Direction. The arguments list declares the
 * types, nullability and defaults that the navigation library uses to parse that string back. Each
 * argsFrom rebuilds NavArgs from a Bundle or a SavedStateHandle, and Content hands those values to
 * the screen composable. The placeholder names in route, the keys in arguments and the keys read
 * in argsFrom must all match, or a value will not round-trip.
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
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.junior_login.ui.screen.PasswordInputVerifyCodeScreen
import com.obvalia.junior_login.ui.screen.navtype.kVerifyCodeTypeEnumNavType

object PasswordInputVerifyCodeScreenDestination : TypedDestination<PasswordInputVerifyCodeScreenDestination.NavArgs> {
    /**
     * Path placeholders must always be present; query parameters after "?" may be omitted and then
     * take the defaults declared in arguments.
     */
    override val route = "password_input_verify_code_screen/{isPad}/{phone}/{countryCode}?defultNeedPictureCode={defultNeedPictureCode}&defultPictureCodeUrl={defultPictureCodeUrl}&defultPictureCodeId={defultPictureCodeId}&verifyCodeType={verifyCodeType}"
    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    override val baseRoute = "password_input_verify_code_screen"
    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Destructuring is positional, following the order of the NavArgs constructor, so
        // reordering those fields would silently swap same-typed values such as phone and
        // countryCode.
        val (isPad, phone, countryCode, defultNeedPictureCode, defultPictureCodeUrl, defultPictureCodeId, verifyCodeType) = navArgs
        PasswordInputVerifyCodeScreen(
            destinationsNavigator,
            isPad,
            phone,
            countryCode,
            defultNeedPictureCode,
            defultPictureCodeUrl,
            defultPictureCodeId,
            verifyCodeType,
        )
    }

    /**
     * The defaults here mirror those in arguments (false, "", 0). verifyCodeType has no default,
     * so every caller must pass it explicitly, even when it is null.
     */
    data class NavArgs(
        val isPad: Boolean,
        val phone: String,
        val countryCode: String,
        val defultNeedPictureCode: Boolean? = false,
        val defultPictureCodeUrl: String? = "",
        val defultPictureCodeId: Long? = 0,
        val verifyCodeType: KVerifyCodeType?,
    )
    /**
     * Each value is serialized by its own nav type, and strings also receive their argument name.
     * For example, isPad = false with all optional values left at their defaults yields
     * "password_input_verify_code_screen/false/…?defultNeedPictureCode=false&…&defultPictureCodeId=0&verifyCodeType=…".
     */
    operator fun invoke(
        isPad: Boolean,
        phone: String,
        countryCode: String,
        defultNeedPictureCode: Boolean? = false,
        defultPictureCodeUrl: String? = "",
        defultPictureCodeId: Long? = 0,
        verifyCodeType: KVerifyCodeType?,
    ): Direction = Direction(
        "$baseRoute/${DestinationsBooleanNavType.serializeValue(isPad)}/${DestinationsStringNavType.serializeValue("phone", phone)}/${DestinationsStringNavType.serializeValue("countryCode", countryCode)}?defultNeedPictureCode=${DestinationsBooleanNavType.serializeValue(defultNeedPictureCode)}&defultPictureCodeUrl=${DestinationsStringNavType.serializeValue("defultPictureCodeUrl", defultPictureCodeUrl)}&defultPictureCodeId=${DestinationsLongNavType.serializeValue(defultPictureCodeId)}&verifyCodeType=${kVerifyCodeTypeEnumNavType.serializeValue(verifyCodeType)}"
    )
    /**
     * Named arguments keep this delegation correct regardless of parameter order.
     */
    override operator fun invoke(
        navArgs: NavArgs,
    ): Direction {
        return this.invoke(isPad = navArgs.isPad,
            phone = navArgs.phone,
            countryCode = navArgs.countryCode,
            defultNeedPictureCode = navArgs.defultNeedPictureCode,
            defultPictureCodeUrl = navArgs.defultPictureCodeUrl,
            defultPictureCodeId = navArgs.defultPictureCodeId,
            verifyCodeType = navArgs.verifyCodeType
        )
    }
    /**
     * The getter builds a new list on every access. The three path arguments get no nullable flag
     * or default, which makes them required.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("isPad") { type = DestinationsBooleanNavType }, 
        navArgument("phone") { type = DestinationsStringNavType }, 
        navArgument("countryCode") { type = DestinationsStringNavType }, 
        navArgument("defultNeedPictureCode") { 
        type = DestinationsBooleanNavType 
        nullable = true
        // This value is used when the query parameter is absent from the route.
        defaultValue = false
    }, 
        navArgument("defultPictureCodeUrl") { 
        type = DestinationsStringNavType 
        nullable = true
        defaultValue = ""
    }, 
        navArgument("defultPictureCodeId") { 
        type = DestinationsLongNavType 
        nullable = true
        defaultValue = 0L
    }, 
        navArgument("verifyCodeType") { 
        type = kVerifyCodeTypeEnumNavType 
        // With no defaultValue set, an absent verifyCodeType resolves to null.
        nullable = true
    }
    )
    /**
     * A missing mandatory argument raises a RuntimeException that names the argument. Optional
     * values are passed explicitly, so a null read from the bundle stays null rather than falling
     * back to the NavArgs defaults.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs (
        isPad = DestinationsBooleanNavType.safeGet(bundle, "isPad") ?: throw RuntimeException("'isPad' argument is mandatory, but was not present!"),
        phone = DestinationsStringNavType.safeGet(bundle, "phone") ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
        countryCode = DestinationsStringNavType.safeGet(bundle, "countryCode") ?: throw RuntimeException("'countryCode' argument is mandatory, but was not present!"),
        defultNeedPictureCode = DestinationsBooleanNavType.safeGet(bundle, "defultNeedPictureCode"),
        defultPictureCodeUrl = DestinationsStringNavType.safeGet(bundle, "defultPictureCodeUrl"),
        defultPictureCodeId = DestinationsLongNavType.safeGet(bundle, "defultPictureCodeId"),
        verifyCodeType = kVerifyCodeTypeEnumNavType.safeGet(bundle, "verifyCodeType"),
        )
    }
    /**
     * Follows the same contract as the Bundle overload, reading through the SavedStateHandle
     * instead, so a missing mandatory key throws in the same way.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs (
        isPad = DestinationsBooleanNavType.get(savedStateHandle, "isPad") ?: throw RuntimeException("'isPad' argument is mandatory, but was not present!"),
        phone = DestinationsStringNavType.get(savedStateHandle, "phone") ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
        countryCode = DestinationsStringNavType.get(savedStateHandle, "countryCode") ?: throw RuntimeException("'countryCode' argument is mandatory, but was not present!"),
        defultNeedPictureCode = DestinationsBooleanNavType.get(savedStateHandle, "defultNeedPictureCode"),
        defultPictureCodeUrl = DestinationsStringNavType.get(savedStateHandle, "defultPictureCodeUrl"),
        defultPictureCodeId = DestinationsLongNavType.get(savedStateHandle, "defultPictureCodeId"),
        verifyCodeType = kVerifyCodeTypeEnumNavType.get(savedStateHandle, "verifyCodeType"),
        )
    }
}
