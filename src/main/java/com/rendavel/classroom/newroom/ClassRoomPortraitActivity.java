package com.rendavel.classroom.newroom;

/**
 * 课堂，竖屏
 */
public class ClassRoomPortraitActivity extends ClassRoomNewActivity {
}
