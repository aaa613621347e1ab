package com.obvalia.baselogic.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvalia.talk.baselogic.R;
import com.rendavel.profile.domain.ServicerStatus;

/**
 * A teacher's status flag: online, busy or offline. It shows offline until setData is called.
 */
public class StatusView extends FrameLayout {

    private final ImageView statusImage;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusImage = new ImageView(context);
        statusImage.setBackgroundResource(R.drawable.flag_status_offline);
        addView(statusImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null status leaves the current flag.
     */
    public void setData(ServicerStatus status) {
        if (status == null) {
            return;
        }
        switch (status) {
            case kBusy:
                statusImage.setBackgroundResource(R.drawable.flag_status_busy);
                break;
            case kOffline:
                statusImage.setBackgroundResource(R.drawable.flag_status_offline);
                break;
            case kOnline:
                statusImage.setBackgroundResource(R.drawable.flag_status_online);
                break;
        }
    }
}
