/*
 * Exposes the IBaseRoute that supplies the app's entry points.
 */
package com.obvalia.baselogic.base

interface IBaseRouteContainer {
    val baseRoute: IBaseRoute
}
