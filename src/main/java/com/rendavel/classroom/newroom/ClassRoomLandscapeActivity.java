package com.rendavel.classroom.newroom;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 课堂，横屏
 */
@Route(path = "/onlineclass/classroom/1v1_landscape")
public class ClassRoomLandscapeActivity extends ClassRoomNewActivity {
}
