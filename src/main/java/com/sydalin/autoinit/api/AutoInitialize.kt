/*
 * Runs module initializers in two phases through the shared InitializerRegister registry.
 * preInitialize first registers a fixed set of module initializers, then walks the registry and
 * calls preInitialize on each one with the given context. delayInitialize walks the same registry
 * without registering anything, so it reaches modules only if preInitialize ran earlier. The set
 * of modules is defined in registerInitializers.
 */
package com.sydalin.autoinit.api

import android.content.Context
import cn.obvalia.junior.afterclass.route.AfterClassModule
import cn.obvalia.junior.afterclass.route.ClassroomModule
import cn.obvalia.junior.afterclass.route.OrderModule
import cn.obvalia.junior.appointment.route.JuniorAppointmentModule
import cn.obvalia.moments.MomentsInitializer
import cn.obvalia.moments.component.PodcastModule
import cn.obvalia.talk_customer.config.Config
import com.alvevel.reading.product.ProductModule
import com.rendavel.app.common.component.MediaModule
import com.rendavel.app.common.component.UserInfoModule
import com.rendavel.app.common.component.UserModule
import com.rendavel.chat.compoment.MessageModule
import com.rendavel.classroom.ClassRoomInitializer
import com.rendavel.freetalk.component.FreeTalkInitializer
import com.rendavel.profile.component.FansModule
import com.obvalia.baselogic.preview.PreviewModule
import com.obvalia.course.component.CourseModule
import com.obvalia.live.LiveModule
import com.obvalia.note.component.NoteModule
import com.obvalia.teacher.settings.component.SettingsModule
import com.obvalia.web.component.WebRouteInitializer

object AutoInitialize {
    @JvmStatic
    fun preInitialize(context: Context) {
        // Each call creates fresh initializer instances and registers them before the loop runs.
        registerInitializers()
        val iterator = InitializerRegister.getInitializers()
        while (iterator.hasNext()) {
            val initializer = iterator.next()
            initializer.preInitialize(context)
        }
    }

    @JvmStatic
    fun delayInitialize(context: Context) {
        // Nothing is registered here; with an empty registry the loop does nothing.
        val iterator = InitializerRegister.getInitializers()
        while (iterator.hasNext()) {
            val initializer = iterator.next()
            initializer.delayInitialize(context)
        }
    }

    /**
     * Creates one instance of each module initializer. The order in which they are visited is
     * whatever InitializerRegister.getInitializers yields.
     */
    @JvmStatic
    private fun registerInitializers() {
        // 注册业务模块的初始化器
        InitializerRegister.register(JuniorAppointmentModule())
        InitializerRegister.register(SettingsModule())
        InitializerRegister.register(FreeTalkInitializer())
        InitializerRegister.register(AfterClassModule())
        InitializerRegister.register(ClassroomModule())
        InitializerRegister.register(OrderModule())
        InitializerRegister.register(ClassRoomInitializer())
        // Fully qualified because the simple name ClassroomModule already refers to the imported
        // after-class module.
        InitializerRegister.register(com.rendavel.classroom.component.ClassroomModule())
        InitializerRegister.register(MessageModule())
        InitializerRegister.register(CourseModule())
        InitializerRegister.register(NoteModule())
        InitializerRegister.register(MomentsInitializer())
        InitializerRegister.register(PodcastModule())
        InitializerRegister.register(FansModule())
        InitializerRegister.register(LiveModule())
        InitializerRegister.register(ProductModule())
        InitializerRegister.register(WebRouteInitializer())
        // Fully qualified for the same reason: SettingsModule alone refers to the imported teacher
        // settings module.
        InitializerRegister.register(com.rendavel.app.common.component.SettingsModule())
        InitializerRegister.register(PreviewModule())
        InitializerRegister.register(MediaModule())
        InitializerRegister.register(UserInfoModule())
        InitializerRegister.register(UserModule())
        InitializerRegister.register(Config())
    }
}
