/*
 * Finishes binding a newly made user view in a fixed order. The country label comes first, only
 * for another shown user whose country passes shouldShowCountry. Next the view is handed to the
 * player under its uid, and then media is installed for that uid with the player id. All work goes
 * through the four interfaces the caller supplies.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.userview.ClassRoomUserView;

/**
 * userView 创建后的绑定：展示的其他用户在名字处带上国家，再把 userView 交给播放器并安装媒体。
 */
public final class NewRoomUserViewPostBindController {

    /** 读取国家名。 */
    public interface CountryProvider {
        String getCountry();
    }

    /** 名字与国家的展示。 */
    public interface CountrySetter {
        void setCountry(String name, String country);
    }

    /** 把 userView 交给播放器。 */
    public interface VideoManagerAdder {
        void addVideoManager(long uid, ClassRoomUserView userView);
    }

    /** 按播放器 id 安装媒体。 */
    public interface MediaInstaller {
        void installMedia(long uid, long playerId);
    }

    public static void bind(
            long uid,
            long playerId,
            String nickName,
            ClassRoomUserView userView,
            boolean otherUserShown,
            CountryProvider countryProvider,
            CountrySetter countrySetter,
            VideoManagerAdder videoManagerAdder,
            MediaInstaller mediaInstaller) {
        if (otherUserShown) {
            String country = countryProvider.getCountry();
            if (NewRoomUserViewDecisionController.shouldShowCountry(country)) {
                countrySetter.setCountry(nickName, country);
            }
        }
        // These two calls run whether or not the country was set.
        videoManagerAdder.addVideoManager(uid, userView);
        mediaInstaller.installMedia(uid, playerId);
    }
}
