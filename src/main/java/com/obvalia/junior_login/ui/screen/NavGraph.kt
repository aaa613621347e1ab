/*
 * Describes one navigation graph for the compose-destinations library: its route, its start route,
 * its destinations and any nested graphs.
 */
package com.obvalia.junior_login.ui.screen

import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route
import com.obvalia.junior_login.ui.screen.destinations.TypedDestination

data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<TypedDestination<*>>,
    override val nestedNavGraphs: List<NavGraph> = emptyList(),
) : NavGraphSpec {
    /**
     * Built once when the graph is constructed. Destinations that share a route keep only the last
     * one listed.
     */
    override val destinationsByRoute = destinations.associateBy { it.route }
}
