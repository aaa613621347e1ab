/*
 * Shared keys, request codes and a bucket id used by the picture selection screens and their
 * permission prompts.
 */
package cn.obvalia.picture.local

class Constants {
    companion object {
        const val K_KEY_PERMISSION_STORAGE : String = "storage"
        const val K_KEY_PERMISSION_CAMERA : String = "camera"
        const val K_KEY_PERMISSION_MESSAGE : String = "permission_message"
        const val K_KEY_PERMISSION_TITLE : String = "title"
        const val K_KEY_PERMISSION_KEEP_ACTIVITY : String = "keep_activity"
        const val K_KEY_PERMISSION_TITLE_TEXT : String = "继续操作需要您同意以下权限："

        const val K_KEY_SELECTED_PICTURES = "pics"
        /**
         * The two request codes differ so that results from taking a photo and from the
         * large-picture selector can be told apart; PictureGridAdapter passes a literal 2 for the
         * latter.
         */
        const val K_REQUEST_CODE_TAKE_PHOTO = 1
        const val K_REQUEST_CODE_SELECT_IN_BIG_PICTURES = 2
        const val K_KEY_SELECT_OPTION = "option"
        const val K_ALL_PICTURE_BUCKET_ID = -1

    }
}
