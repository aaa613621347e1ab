/*
 * Shows a dialog about one member that lets the user open that member's profile or pick a course
 * level. Each ViewHolder is tied to one view id of the dialog layout, and its onGetView receives
 * the dialog and that view. It fills the view from the enclosing method's arguments and attaches
 * click handlers. Every holder shares memberInfo, data, level, activity and requestCode through
 * those captured parameters. Each click path dismisses the dialog after starting its action, and
 * the dialog can also be cancelled, including by a tap outside it.
 */
package com.rendavel.freetalk.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.util.GeneralTimeUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.freetalk.R;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.course.base.Level;
import com.obvalia.course.level.OfficialCourseLevelSelectActivity;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.ArrayList;

public class SelectCourseLevelDialog {

    /**
     * memberInfo is dereferenced by several holders, so it must be non-null. data and requestCode
     * are forwarded unchanged to the level-select screen.
     */
    public static void showCourseLevelDialog(MemberInfo memberInfo, ArrayList data, Level level,
                                             Activity activity, int requestCode) {

        // The empty braces create an anonymous subclass that overrides nothing.
        new RendaVelDialog(activity, R.layout.e) {
        }
                .addViewHolder(new ViewHolder<TextView>(R.id.K) {
                    @Override
                    public void onGetView(final RendaVelDialog dialog, final TextView convertView) {
                        convertView.setText(memberInfo.showName());
                        convertView.setTextColor(ResourcesUtils.getColor(activity, R.color.f));
                        convertView.setOnClickListener(v -> {
                            // The profile service is looked up by route path at click time; if
                            // none is registered, the click only dismisses the dialog.
                            ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
                            if (service != null) {
                                service.openProfile(activity, memberInfo);
                            }
                            dialog.dismiss(true);
                        });
                    }
                })
                .addViewHolder(new ViewHolder<TextView>(R.id.J) {
                    @Override
                    public void onGetView(final RendaVelDialog dialog, final TextView convertView) {
                        // A null level shows a fixed English prompt instead of a name, and that
                        // null is still forwarded to the select screen.
                        if (level != null) {
                            convertView.setText(level.getName());
                        } else {
                            convertView.setText("Select level");
                        }
                        // mutate() gives this drawable its own state, so the tint below does not
                        // alter other users of the same resource.
                        Drawable right = ResourcesUtils.getDrawable(activity, R.drawable.c).mutate();
                        // ORing with 0xff000000 forces the alpha byte to opaque, so a color of
                        // 0x80336699 is tinted as 0xff336699.
                        right = BitmapUtil.tintDrawable(right, activity.getResources().getColor(R.color.d) | 0xff000000);
                        convertView.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
                        convertView.setOnClickListener(v -> {
                            OfficialCourseLevelSelectActivity.launch(activity, level, data, requestCode);
                            dialog.dismiss(true);
                        });
                    }
                })
                .addViewHolder(new ViewHolder<View>(R.id.c) {
                    @Override
                    public void onGetView(final RendaVelDialog dialog, final View convertView) {
                        // This view and the one bound below both only close the dialog.
                        convertView.setOnClickListener(v -> dialog.dismiss(true));
                    }
                })
                .addViewHolder(new ViewHolder<ImageView>(R.id.g) {
                    @Override
                    public void onGetView(final RendaVelDialog dialog, final ImageView convertView) {
                        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(memberInfo.avatarUrl(), convertView, R.mipmap.a);
                    }
                })
                .addViewHolder(new ViewHolder<TextView>(R.id.I) {
                    @Override
                    public void onGetView(final RendaVelDialog dialog, final TextView convertView) {
                        // Seconds are scaled to milliseconds before conversion. The max means that
                        // if the conversion yields 0 minutes, for example for a very short call,
                        // the text shows 1.
                        int minute = GeneralTimeUtil.toMinutes(memberInfo.durationSecs() * 1000L);
                        convertView.setText(activity.getString(R.string.a, Math.max(minute, 1)));
                    }
                })
                .addViewHolder(new ViewHolder<View>(R.id.a) {
                    @Override
                    public void onGetView(final RendaVelDialog dialog, final View convertView) {
                        convertView.setOnClickListener(view -> dialog.dismiss(true));
                    }
                })
                .setCancelAble(true)
                .setCancelableOutSide(true)
                .show();
    }
}
