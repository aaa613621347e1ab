package cn.obvalia.talk.module.classroom.classroom;

/**
 * 课堂，横屏
 */
public class ClassRoomLandscapeActivity extends ClassRoomNewActivity {
}
