/*
 * Builds a fixed class gift popup description as a JSON object. It holds popup flags, audio and
 * prize image addresses, and a title and text with a highlighted substring and its colour. It also
 * holds a lesson model, a lesson status array and two buttons. Each call creates a new object, so
 * a caller may change the result without affecting later calls.
 */
package cn.obvalia.common.advertise

import org.json.JSONArray
import org.json.JSONObject

object ClassGiftDataUtil {
    fun getData(): JSONObject {
        val classGiftDescription = JSONObject()
        classGiftDescription.put("popup", true)
        classGiftDescription.put(
            "audio",
            "https://s04.cdn.example/static/audio/omp-upload-1604468836680-achievement_get.mp3"
        )
        classGiftDescription.put("title","真可惜")
        classGiftDescription.put("text","这是我的第一个心愿礼物")
        classGiftDescription.put("texthighlight","第一个")
        classGiftDescription.put("texthighlightcolour","#ff6600")
        classGiftDescription.put("popuptype",4)
        classGiftDescription.put("bubble","干的不错，精美礼物送给你！")
        classGiftDescription.put(
            "prizepic",
            "https://s04.cdn.example/static/test/omp-upload-1604407227558-advertise_dlg_class_gift_image_icon.png"
        )

        val lessonModel = JSONArray()
        val preview = JSONObject()
        val classObj = JSONObject()
        val exercise = JSONObject()
        preview.put("name","预习")
        preview.put("status",2)
        classObj.put("name","上课")
        classObj.put("status",2)
        exercise.put("name","练习")
        exercise.put("status",1)
        lessonModel.put(preview)
        lessonModel.put(classObj)
        lessonModel.put(exercise)

        classGiftDescription.put("lessonmodel",lessonModel)

        // Lists the same status values as the lesson model entries, in the same order: 2, 2, 1.
        val lesson = JSONArray()
        lesson.put(2)
        lesson.put(2)
        lesson.put(1)

        classGiftDescription.put("lesson", lesson)

        // The button type values are strings, not numbers. The first button has an empty jumpurl,
        // while the second carries an in-app path.
        val button = JSONArray()
        val bt1 = JSONObject()
        val bt2 = JSONObject()
        bt1.put("name","关闭页面")
        bt1.put("btncolour","#32d2ff")
        bt1.put("textcolour","#ffffff")
        bt1.put("type","2")
        bt1.put("jumpurl","")

        button.put(bt1)

        bt2.put("name","跳转IM")
        bt2.put("btncolour","#ff6600")
        bt2.put("textcolour","#ffffff")
        bt2.put("type","3")
        bt2.put("jumpurl","/im/chat/single/100234")

        button.put(bt2)
        classGiftDescription.put("button", button)

        return classGiftDescription

    }
}
