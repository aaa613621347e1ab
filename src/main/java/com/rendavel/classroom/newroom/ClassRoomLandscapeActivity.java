package com.rendavel.classroom.newroom;

/**
 * 课堂，横屏
 */
public class ClassRoomLandscapeActivity extends ClassRoomNewActivity {
}
