/*
 * Describes the navigation destination for PasswordByFindScreen, whose three arguments are carried
 * as required path segments. invoke serializes each value into its segment in the order the route
 * template gives. argsFrom rebuilds NavArgs from a Bundle or a SavedStateHandle and throws if any
 * value is missing. Content passes the values, with the navigator, to the screen.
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
import com.obvalia.junior_login.ui.screen.PasswordByFindScreen

public object PasswordByFindScreenDestination : TypedDestination<PasswordByFindScreenDestination.NavArgs> {
  @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
  override val baseRoute: String = "password_by_find_screen"

  /**
   * Path segments make every argument mandatory: a route that lacks a segment does not match this
   * template.
   */
  override val route: String = baseRoute + "/{isPad}/{defultCountryCode}/{defultPhone}"

  /**
   * No defaults or nullability are declared, matching the non-null, default-free NavArgs fields.
   */
  override val arguments: List<NamedNavArgument>
    get() = listOf(navArgument("isPad") {
      type = DestinationsBooleanNavType
    }, navArgument("defultCountryCode") {
      type = DestinationsStringNavType
    }, navArgument("defultPhone") {
      type = DestinationsStringNavType
    })

  /**
   * Non-null parameters with no defaults force callers to supply all three values, for example
   * invoke(isPad = false, defultCountryCode = code, defultPhone = phone).
   */
  public operator fun invoke(
    isPad: Boolean,
    defultCountryCode: String,
    defultPhone: String,
  ): Direction = Direction(
      route = baseRoute +
        "/${DestinationsBooleanNavType.serializeValue(isPad)}/${DestinationsStringNavType.serializeValue(
          argName = "defultCountryCode", value = defultCountryCode)}/${DestinationsStringNavType.serializeValue(
          argName = "defultPhone", value = defultPhone)}"
  )

  public override operator fun invoke(navArgs: NavArgs): Direction =
      invoke(isPad = navArgs.isPad, defultCountryCode = navArgs.defultCountryCode, defultPhone =
      navArgs.defultPhone)

  /**
   * Every argument is mandatory, so any one missing throws a RuntimeException that names it, and
   * no partial NavArgs is built.
   */
  public override fun argsFrom(bundle: Bundle?): NavArgs {
    val isPad_parsed= DestinationsBooleanNavType.safeGet(bundle, "isPad") ?: throw RuntimeException(
        "'isPad' argument is mandatory, but was not present!")
    val defultCountryCode_parsed= DestinationsStringNavType.safeGet(bundle, "defultCountryCode") ?: throw RuntimeException("'defultCountryCode' argument is mandatory, but was not present!")
    val defultPhone_parsed= DestinationsStringNavType.safeGet(bundle, "defultPhone") ?: throw RuntimeException(
        "'defultPhone' argument is mandatory, but was not present!")
    return NavArgs(isPad_parsed,defultCountryCode_parsed,defultPhone_parsed)
  }

  /**
   * Mirrors the Bundle overload check for check, so restored state and fresh arguments fail the
   * same way.
   */
  public override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val isPad_parsed= DestinationsBooleanNavType.get(savedStateHandle, "isPad") ?: throw RuntimeException(
        "'isPad' argument is mandatory, but was not present!")
    val defultCountryCode_parsed= DestinationsStringNavType.get(savedStateHandle, "defultCountryCode") ?: throw RuntimeException("'defultCountryCode' argument is mandatory, but was not present!")
    val defultPhone_parsed= DestinationsStringNavType.get(savedStateHandle, "defultPhone") ?: throw RuntimeException("'defultPhone' argument is mandatory, but was not present!")
    return NavArgs(isPad_parsed,defultCountryCode_parsed,defultPhone_parsed)
  }

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    // Order must match the NavArgs constructor; both strings are String, so a swap would not fail
    // to compile.
    val (isPad, defultCountryCode, defultPhone) = navArgs
    PasswordByFindScreen(destinationsNavigator, isPad, defultCountryCode,
        defultPhone)
  }

  /**
   * Unlike the verify-code destination, no field has a default, so every construction must give
   * all three values.
   */
  public data class NavArgs(
    public val isPad: Boolean,
    public val defultCountryCode: String,
    public val defultPhone: String,
  )
}
