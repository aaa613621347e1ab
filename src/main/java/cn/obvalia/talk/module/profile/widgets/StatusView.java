/*
 * A small widget that shows one user status icon, with the drawable's size variant picked by a
 * styled "type" attribute: normal, small or profile. The constructor reads the attribute, adds an
 * image showing the offline icon for that variant, and pads the top by 1dp. setData then swaps the
 * icon for busy, offline or online, keeping the same size variant.
 */
package cn.obvalia.talk.module.profile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvalia.utils.AndroidVersion;

import lib.talk.app.DrawableRes3;
import lib.talk.app.StyleableRes;

import service.core.user.model.status.UserStatus;

/**
 * 用户状态显示相关公共View,根据type显示不同大小格式
 */
public class StatusView extends FrameLayout {

    private ImageView statusImage;
    private StatusType type;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run first: the icon choice below and every later setData depend on type.
        readAttributes(context, attrs);
        statusImage = new ImageView(context);
        if (type.equals(StatusType.kNormal)) {
            statusImage.setBackgroundResource(DrawableRes3.flag_status_offline);
        } else if (type.equals(StatusType.kSmall)) {
            statusImage.setBackgroundResource(DrawableRes3.flag_status_offline_small);
        } else if (type.equals(StatusType.kProfile)) {
            statusImage.setBackgroundResource(DrawableRes3.flag_status_offline_profile);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        statusImage.setLayoutParams(layoutParams);
        addView(statusImage);
        // The 1dp top padding is converted to pixels for this device's density.
        this.setPadding(0,AndroidVersion.dpToPx(1.0f,context),0,0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableRes.StatusViewType);
        if (typedArray != null) {
            // When the attribute is absent the default is kNormal's value 1, and any unknown
            // number also ends as kNormal through fromValue.
            type = StatusType
                    .fromValue(typedArray.getInt(StyleableRes.StatusViewType_type, StatusType.kNormal.getValue()));
        }
        typedArray.recycle();
    }

    public void setData(UserStatus status) {
        // A null status leaves the current icon as it is.
        if (status == null) {
            return;
        }
        // A status with no case here falls through the switch and keeps the current icon.
        switch (status) {
            case kBusy:
                if (type.equals(StatusType.kNormal)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_busy);
                } else if (type.equals(StatusType.kSmall)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_busy_small);
                } else if (type.equals(StatusType.kProfile)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_busy_profile);
                }
                break;
            case kOffline:
                if (type.equals(StatusType.kNormal)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_offline);
                } else if (type.equals(StatusType.kSmall)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_offline_small);
                } else if (type.equals(StatusType.kProfile)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_offline_profile);
                }
                break;
            case kOnline:
                if (type.equals(StatusType.kNormal)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_online);
                } else if (type.equals(StatusType.kSmall)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_online_small);
                } else if (type.equals(StatusType.kProfile)) {
                    statusImage.setBackgroundResource(DrawableRes3.flag_status_online_profile);
                }
                break;
        }
    }

    /**
     * The numbers match the integer values of the styled type attribute.
     */
    private enum StatusType {
        kNormal(1), kSmall(2),kProfile(3);

        private int value;

        StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear search over the constants: 2 gives kSmall, while an unmatched value such as 7
         * gives kNormal instead of failing.
         */
        public static StatusType fromValue(int value) {
            for (StatusType type : StatusType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return StatusType.kNormal;
        }
    }

}
