package com.obvalia.course.utils;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelCard;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.GroupBuyInfo;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Opens the share panel for a course: the course's share card when it has one (title, text,
 * picture, link), otherwise its title, description and cover with the web link of the course's
 * page. A group buy in progress adds its id to the link so friends join the same group.
 */
public class ShareCourseUtil {

    public static void share(Activity activity, Course course, GroupBuyInfo groupBuyInfo,
                             Function0<Unit> shareListener) {
        ShareService shareService = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        if (activity == null || course == null || shareService == null) {
            return;
        }
        RendaVelCard card = course.getShareCard();
        String title = card != null ? card.getShareTitle() : course.getTitle();
        String content = card != null ? card.getShareDescription() : course.getDescription();
        String image = card != null ? card.getShareImage() : course.getCover() == null ? "" : course.getCover().getUrl();
        String url = card != null && card.getUrl() != null && !card.getUrl().isEmpty() ? card.getUrl()
                : ServerUrlUtil.INSTANCE.httpsUrlWithSuffix("/course/" + course.getCourseType().getValue() + "/" + course.getCourseId());
        if (groupBuyInfo != null && groupBuyInfo.getId() != 0) {
            url += (url.contains("?") ? "&" : "?") + "groupid=" + groupBuyInfo.getId();
        }
        shareService.openSharePanel(activity, ViewModuleShare.WXMediaType.kWebPage, title, title, content, image, url,
                null, null, shareListener, null, true);
    }
}
