/*
 * Turns the password-login screen into a typed navigation destination with four optional query
 * arguments. A caller's values pass through invoke, which writes them into a Direction string. The
 * navigation library parses that string using the types and defaults in arguments. argsFrom then
 * rebuilds NavArgs from a Bundle or SavedStateHandle, and Content passes the values to
 * LoginByPasswordScreen. The argument names in route, arguments, invoke and both argsFrom
 * overloads must stay identical, or values are lost or lookups throw.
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
import com.obvalia.junior_login.ui.screen.LoginByPasswordScreen

public object LoginByPasswordScreenDestination :
    TypedDestination<LoginByPasswordScreenDestination.NavArgs> {
  /**
   * These defaults equal the defaultValue entries in arguments and the invoke parameter defaults,
   * so an omitted value means the same thing on every path.
   */
  public data class NavArgs(
    public val isPad: Boolean = false,
    public val defultCountryCode: String = "",
    public val defultPhone: String = "",
    public val titleNavSpace: Int = 0,
  )

  @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
  override val baseRoute: String = "login_by_password_screen"

  /**
   * Each brace placeholder must match a navArgument name below; because they sit in the query
   * part, any of them may be absent and then takes its declared default.
   */
  override val route: String = "${baseRoute}?isPad={isPad}&defultCountryCode={defultCountryCode}&defultPhone={defultPhone}&titleNavSpace={titleNavSpace}"

  /**
   * Delegates to the parameter form so both entry points build byte-for-byte the same route.
   */
  override fun invoke(navArgs: NavArgs): Direction =
      invoke(navArgs.isPad, navArgs.defultCountryCode, navArgs.defultPhone, navArgs.titleNavSpace)

  @Composable
  override fun DestinationScope<LoginByPasswordScreenDestination.NavArgs>.Content() {
    // Destructuring is positional in NavArgs declaration order, so reordering the data class
    // properties would silently swap the two String values.
    val (isPad, defultCountryCode, defultPhone, titleNavSpace) = navArgs
    // destinationsNavigator comes from the DestinationScope receiver, letting the screen navigate
    // onward.
    LoginByPasswordScreen(destinationsNavigator, isPad, defultCountryCode,
        defultPhone, titleNavSpace)
  }

  /**
   * The type set here decides how each query value is parsed back, and defaultValue fills a key
   * left out of the route.
   */
  override val arguments: List<NamedNavArgument> = listOf(
      navArgument("isPad") {
        type = DestinationsBooleanNavType
        defaultValue = false
      },
      navArgument("defultCountryCode") {
        type = DestinationsStringNavType
        defaultValue = ""
      },
      navArgument("defultPhone") {
        type = DestinationsStringNavType
        defaultValue = ""
      },
      navArgument("titleNavSpace") {
        type = DestinationsIntNavType
        defaultValue = 0
      }
  )

  /**
   * All four keys are always written, in the order isPad, defultCountryCode, defultPhone,
   * titleNavSpace, even when they hold defaults. Each value goes through its nav type's
   * serializeValue so the text matches what that type parses. The String serializers also receive
   * the argument name.
   */
  public operator fun invoke(
    isPad: Boolean = false,
    defultCountryCode: String = "",
    defultPhone: String = "",
    titleNavSpace: Int = 0,
  ): Direction =  Direction(
      baseRoute +
        "?isPad=${DestinationsBooleanNavType.serializeValue(isPad)}" +
        "&defultCountryCode=${DestinationsStringNavType.serializeValue("defultCountryCode", defultCountryCode)}" +
        "&defultPhone=${DestinationsStringNavType.serializeValue("defultPhone", defultPhone)}" +
        "&titleNavSpace=${DestinationsIntNavType.serializeValue(titleNavSpace)}"
  )

  /**
   * Reads each key with safeGet. A null result throws a RuntimeException naming that argument, so
   * a bundle missing any key fails here rather than falling back to the NavArgs defaults.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs {
    val isPad: Boolean = when (val result = DestinationsBooleanNavType.safeGet(bundle, "isPad")) {
      null -> throw RuntimeException("'isPad' argument is not mandatory and not nullable but was not present!")
      else -> {
        result
      }
    }
    val defultCountryCode: String = when (val result = DestinationsStringNavType.safeGet(bundle,
        "defultCountryCode")) {
      null -> throw RuntimeException("'defultCountryCode' argument is not mandatory and not nullable but was not present!")
      else -> {
        result
      }
    }
    val defultPhone: String = when (val result = DestinationsStringNavType.safeGet(bundle, "defultPhone")) {
      null -> throw RuntimeException("'defultPhone' argument is not mandatory and not nullable but was not present!")
      else -> {
        result
      }
    }
    val titleNavSpace: Int = when (val result = DestinationsIntNavType.safeGet(bundle, "titleNavSpace")) {
      null -> throw RuntimeException("'titleNavSpace' argument is not mandatory and not nullable but was not present!")
      else -> {
        result
      }
    }
    return NavArgs(isPad, defultCountryCode, defultPhone, titleNavSpace)
  }

  /**
   * Mirrors the Bundle overload key for key with the same null-throws rule; keep the two in step
   * when adding or renaming arguments.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val isPad: Boolean =
        when (val result = DestinationsBooleanNavType.get(savedStateHandle, "isPad")) {
          null -> throw RuntimeException("'isPad' argument is not mandatory and not nullable but was not present!")
          else -> {
            result
          }
        }
    val defultCountryCode: String =
        when (val result = DestinationsStringNavType.get(savedStateHandle, "defultCountryCode")) {
          null -> throw RuntimeException("'defultCountryCode' argument is not mandatory and not nullable but was not present!")
          else -> {
            result
          }
        }
    val defultPhone: String =
        when (val result = DestinationsStringNavType.get(savedStateHandle, "defultPhone")) {
          null -> throw RuntimeException("'defultPhone' argument is not mandatory and not nullable but was not present!")
          else -> {
            result
          }
        }
    val titleNavSpace: Int =
        when (val result = DestinationsIntNavType.get(savedStateHandle, "titleNavSpace")) {
          null -> throw RuntimeException("'titleNavSpace' argument is not mandatory and not nullable but was not present!")
          else -> {
            result
          }
        }
    // Constructor arguments are positional and must follow the NavArgs property order.
    return NavArgs(isPad, defultCountryCode, defultPhone, titleNavSpace)
  }
}
