/*
 * Holds twenty-one views of a layout as public final fields: one VoicePlayView, one ImageView, six
 * TextViews and thirteen plain Views. The constructor stores each argument in the field of the
 * same name after ViewDataBinding's setup.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the student account page: its rows and values.
 */
public abstract class CustomerSettingActivityStudentAccountInfoBinding extends ViewDataBinding {
    /**
     * A layout view with this id must be a VoicePlayView, or the subclass's cast fails while the
     * binding is built.
     */
    @NonNull
    public final com.obvalia.talk.baseui.utils.voice.view.VoicePlayView audioView;

    @NonNull
    public final ImageView imgAvatar;

    @NonNull
    public final View imgPhoneArrow;

    @NonNull
    public final TextView tvBirthday;

    @NonNull
    public final TextView tvEnglishName;

    @NonNull
    public final TextView tvGender;

    @NonNull
    public final TextView tvNickname;

    /**
     * Typed as View, so only View methods such as setVisibility can be called on it without a
     * cast; the same holds for imgPhoneArrow and tvSignTip.
     */
    @NonNull
    public final View tvNoAudio;

    @NonNull
    public final TextView tvPhone;

    @NonNull
    public final TextView tvSign;

    @NonNull
    public final View tvSignTip;

    /**
     * All the vg fields are typed View, which is enough for click listeners and visibility but not
     * for adding children.
     */
    @NonNull
    public final View vgAudioRecord;

    @NonNull
    public final View vgAvatar;

    @NonNull
    public final View vgBirthday;

    @NonNull
    public final View vgCustomTags;

    @NonNull
    public final View vgEnglishName;

    @NonNull
    public final View vgGender;

    @NonNull
    public final View vgIntro;

    @NonNull
    public final View vgNickname;

    @NonNull
    public final View vgPassword;

    @NonNull
    public final View vgPhone;

    /**
     * The subclass passes slots 1 to 21 in this order, which is the fields' alphabetical order;
     * inserting a view means changing both sides together.
     */
    protected CustomerSettingActivityStudentAccountInfoBinding(Object bindingComponent, View root, int localFieldCount, com.obvalia.talk.baseui.utils.voice.view.VoicePlayView audioView, ImageView imgAvatar, View imgPhoneArrow, TextView tvBirthday, TextView tvEnglishName, TextView tvGender, TextView tvNickname, View tvNoAudio, TextView tvPhone, TextView tvSign, View tvSignTip, View vgAudioRecord, View vgAvatar, View vgBirthday, View vgCustomTags, View vgEnglishName, View vgGender, View vgIntro, View vgNickname, View vgPassword, View vgPhone) {
        super(bindingComponent, root, localFieldCount);
        this.audioView = audioView;
        this.imgAvatar = imgAvatar;
        this.imgPhoneArrow = imgPhoneArrow;
        this.tvBirthday = tvBirthday;
        this.tvEnglishName = tvEnglishName;
        this.tvGender = tvGender;
        this.tvNickname = tvNickname;
        this.tvNoAudio = tvNoAudio;
        this.tvPhone = tvPhone;
        this.tvSign = tvSign;
        this.tvSignTip = tvSignTip;
        this.vgAudioRecord = vgAudioRecord;
        this.vgAvatar = vgAvatar;
        this.vgBirthday = vgBirthday;
        this.vgCustomTags = vgCustomTags;
        this.vgEnglishName = vgEnglishName;
        this.vgGender = vgGender;
        this.vgIntro = vgIntro;
        this.vgNickname = vgNickname;
        this.vgPassword = vgPassword;
        this.vgPhone = vgPhone;
    }
}
