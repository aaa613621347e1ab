/*
 * Empty interface with no members, so implementing it adds no behavior.
 */
package cn.obvalia.junior.appointment.selectteacher.interfaces

interface TableJumpUser
