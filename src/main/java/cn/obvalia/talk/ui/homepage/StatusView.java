/*
 * Shows a status badge: a FrameLayout holding one ImageView whose background drawable shows
 * online, busy or offline in one of three size variants. The variant is read once from the
 * StatusViewType "type" attribute at construction and defaults to kNormal. The icon starts with
 * the online drawable of that variant. setData swaps in the drawable for the given status.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.util.DisplayUtils;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.servicer.ServicerStatus;

public class StatusView extends FrameLayout {
    private ImageView statusIcon;
    /**
     * Fixed at construction. It selects the drawable family used both by init and by setData.
     */
    private StatusType statusType;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StatusViewType);
        if (null != array) {
            // A missing "type" attribute falls back to kNormal's value, and StatusType.fromValue
            // maps the integer to the variant.
            int type = array.getInt(R.styleable.StatusViewType_type, StatusType.kNormal.getValue());
            statusType = StatusType.fromValue(type);
        }
        array.recycle();
    }

    /**
     * Gives the icon the online drawable of the variant, sizes it to wrap its content, and adds a
     * 1dp top padding to the frame.
     */
    private void init(Context context) {
        statusIcon = new ImageView(context);
        if (statusType.equals(StatusType.kNormal)){
            statusIcon.setBackgroundResource(R.drawable.flag_status_online);
        }else if (statusType.equals(StatusType.kSmall)){
            statusIcon.setBackgroundResource(R.drawable.flag_status_online_small);
        }else if (statusType.equals(StatusType.kProfile)){
            statusIcon.setBackgroundResource(R.drawable.flag_status_online_profile);
        }
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        statusIcon.setLayoutParams(lp);
        addView(statusIcon);
        setPadding(0, DisplayUtils.dpToPx(1.f,context),0,0);
    }

    /**
     * A null status is ignored, and any status other than online, busy or offline leaves the icon
     * unchanged. For example, kBusy on a kSmall view sets flag_status_busy_small.
     */
    public void setData(ServicerStatus status) {
        if (null == status) {
            return;
        }
        switch (status) {
            case kOnline:
                if (statusType.equals(StatusType.kNormal)) {
                    statusIcon.setBackgroundResource(R.drawable.flag_status_online);
                }else if (statusType.equals(StatusType.kSmall)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_online_small);
                }else if (statusType.equals(StatusType.kProfile)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_online_profile);
                }
                break;
            case kBusy:
                if (statusType.equals(StatusType.kNormal)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_busy);
                }else if (statusType.equals(StatusType.kSmall)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_busy_small);
                }else if (statusType.equals(StatusType.kProfile)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_busy_profile);
                }
                break;
            case kOffline:
                if (statusType.equals(StatusType.kNormal)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_offline);
                }else if (statusType.equals(StatusType.kSmall)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_offline_small);
                }else if (statusType.equals(StatusType.kProfile)){
                    statusIcon.setBackgroundResource(R.drawable.flag_status_offline_profile);
                }
                break;
            default:
                break;
        }
    }
}
