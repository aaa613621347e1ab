/*
 * Empty abstract base type with no members or shared behaviour of its own.
 */
package com.rendavel.classroom.newroom.controller;

public abstract class BaseRoomController {
}
