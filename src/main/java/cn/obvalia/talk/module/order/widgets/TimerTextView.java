package cn.obvalia.talk.module.order.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TimerTextView extends AppCompatTextView {

    private int interval = 0;
    private Handler handler = new Handler();
    private OnTimerTriggerListener listener;

    /**
     * Rescheduling happens before the listener is called, so ticks repeat every interval seconds
     * until stop() or the interval is no longer positive. Removing pending callbacks first
     * collapses a doubled start() into one chain at the first tick.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tickRunnable);
            if (interval > 0) {
                handler.postDelayed(tickRunnable, interval * 1000);
            }
            if (TimerTextView.this.listener != null) {
                TimerTextView.this.listener.onTick();
            }
        }
    };

    public interface OnTimerTriggerListener {
        void onTick();
    }

    public TimerTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * interval is in seconds, e.g. 5 gives 5000 ms. A value of zero or less never starts the
     * timer, and a new interval takes effect at the next reschedule.
     */
    public void start() {
        if (interval <= 0) {
            return;
        }
        handler.postDelayed(tickRunnable, interval * 1000);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking once detached, so the handler no longer posts to a view that is off
        // screen.
        stop();
    }

    public void setOnTimerTrigger(OnTimerTriggerListener listener) {
        this.listener = listener;
    }

    public void setTimerInterval(int interval) {
        this.interval = interval;
    }
}
