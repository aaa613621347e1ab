/*
 * Holds an image URL, a navigation route and a title together.
 */
package cn.obvalia.talk.module.homepage.junior.model

data class OperationPosition(val imgurl: String, val route: String, val title: String)
