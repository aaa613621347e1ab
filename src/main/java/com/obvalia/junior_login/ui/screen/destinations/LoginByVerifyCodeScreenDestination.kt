/*
 * Describes the navigation destination for LoginByVerifyCodeScreen, whose four arguments travel as
 * optional query parameters after the base route. Callers build a Direction with invoke, which
 * serializes each value into the same query layout that route declares. On arrival, argsFrom reads
 * the values back from a Bundle or a SavedStateHandle into NavArgs. Content then unpacks NavArgs
 * and hands the values, together with the navigator, to the screen. Argument names must match
 * across route, arguments, invoke and argsFrom, or a value is lost or a lookup fails.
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
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import com.obvalia.junior_login.ui.screen.LoginByVerifyCodeScreen

public object LoginByVerifyCodeScreenDestination : TypedDestination<LoginByVerifyCodeScreenDestination.NavArgs> {
  @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
  override val baseRoute: String = "login_by_verify_code_screen"

  /**
   * Query-style placeholders let a route omit any argument; the defaults declared in arguments
   * then fill it in.
   */
  override val route: String = baseRoute + "?isPad={isPad}&defultCountryCode={defultCountryCode}&defultPhone={defultPhone}&titleNavSpace={titleNavSpace}"

  /**
   * The getter builds a new list on every access; each name here must match a placeholder in
   * route.
   */
  override val arguments: List<NamedNavArgument>
    get() = listOf(navArgument("isPad") {
      type = DestinationsBooleanNavType
      defaultValue = false
    }, navArgument("defultCountryCode") {
      type = DestinationsStringNavType
      // Nullable with an empty-string default, so a missing value arrives as "" while an explicit
      // null stays null.
      nullable = true
      defaultValue = ""
    }, navArgument("defultPhone") {
      type = DestinationsStringNavType
      nullable = true
      defaultValue = ""
    }, navArgument("titleNavSpace") {
      type = DestinationsIntNavType
      defaultValue = 0
    })

  /**
   * Writes all four parameters every time, in the same order as the route template, so the
   * receiver never falls back on the declared defaults.
   */
  public operator fun invoke(
    isPad: Boolean = false,
    defultCountryCode: String? = "",
    defultPhone: String? = "",
    titleNavSpace: Int = 0,
  ): Direction = Direction(
      route = baseRoute +
        "?isPad=${DestinationsBooleanNavType.serializeValue(isPad)}&defultCountryCode=${DestinationsStringNavType.serializeValue(
          argName = "defultCountryCode", value = defultCountryCode)}&defultPhone=${DestinationsStringNavType.serializeValue(
          argName = "defultPhone", value = defultPhone)}&titleNavSpace=${DestinationsIntNavType.serializeValue(value = titleNavSpace)}"
  )

  /**
   * Delegates to the parameter overload so both entry points produce exactly the same route
   * string.
   */
  public override operator fun invoke(navArgs: NavArgs): Direction =
      invoke(isPad = navArgs.isPad, defultCountryCode = navArgs.defultCountryCode, defultPhone =
      navArgs.defultPhone, titleNavSpace = navArgs.titleNavSpace)

  public override fun argsFrom(bundle: Bundle?): NavArgs {
    // Only isPad and titleNavSpace are non-nullable, so only they throw when absent; the two
    // strings may come back null and are passed through unchanged.
    val isPad_parsed= DestinationsBooleanNavType.safeGet(bundle, "isPad") ?: throw RuntimeException(
        "'isPad' argument is not mandatory and not nullable but was not present!")
    val defultCountryCode_parsed= DestinationsStringNavType.safeGet(bundle, "defultCountryCode")
    val defultPhone_parsed= DestinationsStringNavType.safeGet(bundle, "defultPhone")
    val titleNavSpace_parsed= DestinationsIntNavType.safeGet(bundle, "titleNavSpace") ?: throw RuntimeException(
        "'titleNavSpace' argument is not mandatory and not nullable but was not present!")
    return NavArgs(isPad_parsed,defultCountryCode_parsed,defultPhone_parsed,titleNavSpace_parsed)
  }

  /**
   * Applies the same null checks as the Bundle overload, so both sources yield identical NavArgs.
   */
  public override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val isPad_parsed= DestinationsBooleanNavType.get(savedStateHandle, "isPad") ?: throw RuntimeException(
        "'isPad' argument is not mandatory and not nullable but was not present!")
    val defultCountryCode_parsed= DestinationsStringNavType.get(savedStateHandle, "defultCountryCode")
    val defultPhone_parsed= DestinationsStringNavType.get(savedStateHandle, "defultPhone")
    val titleNavSpace_parsed= DestinationsIntNavType.get(savedStateHandle, "titleNavSpace") ?: throw RuntimeException("'titleNavSpace' argument is not mandatory and not nullable but was not present!")
    return NavArgs(isPad_parsed,defultCountryCode_parsed,defultPhone_parsed,titleNavSpace_parsed)
  }

  @Composable
  public override fun DestinationScope<NavArgs>.Content() {
    // Destructuring follows the NavArgs constructor order, and both strings share the type
    // String?, so reordering the fields would silently swap country code and phone.
    val (isPad, defultCountryCode, defultPhone, titleNavSpace) = navArgs
    LoginByVerifyCodeScreen(destinationsNavigator, isPad, defultCountryCode,
        defultPhone, titleNavSpace)
  }

  /**
   * These defaults repeat those in arguments and invoke; all three places must change together.
   */
  public data class NavArgs(
    public val isPad: Boolean = false,
    public val defultCountryCode: String? = "",
    public val defultPhone: String? = "",
    public val titleNavSpace: Int = 0,
  )
}
