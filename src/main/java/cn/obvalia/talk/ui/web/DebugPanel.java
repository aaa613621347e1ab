/*
 * Draws a strip of log lines over an Activity's window, with a clear button at the top right and a
 * close button at the bottom right. installFullScreen builds the panel and attaches it to the
 * decor view. appendLog and clearLogs change a list that the LogAdapter holds by reference and
 * then notify the ListView, so the list is never handed over again. The close button removes the
 * panel from its parent, and nothing is shown until it is added back.
 */
package cn.obvalia.talk.ui.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor ends in init, so panels built from XML get the same children as panels built
 * in code.
 */
public class DebugPanel extends FrameLayout {

    public DebugPanel(Context context) {
        super(context);
        init();
    }

    public DebugPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DebugPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The context must be an Activity whose decor view is a FrameLayout, since both casts are
     * unchecked. The panel spans the full width, is 300dp tall and sits at the bottom of the
     * window.
     */
    public static DebugPanel installFullScreen(Context context) {
        DebugPanel debugPanel = new DebugPanel(context);
        FrameLayout decor = (FrameLayout) ((Activity)context).getWindow().getDecorView();
        int height = LocaleUtil.dpToPx(300, context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.BOTTOM;
        decor.addView(debugPanel, lp);
        return debugPanel;
    }

    /**
     * This list is the adapter's data. It is changed only through appendLog and clearLogs, which
     * both notify the adapter afterwards.
     */
    private List<String> mLogs = new ArrayList<>();
    private ListView mLogsListView;
    private Button mClearBtn;
    private Button mCloseBtn;

    private LogAdapter mLogsAdapter;

    private void init() {
        Context context = getContext();
        mLogsListView = new ListView(context);
        // The list is added first, so the two buttons added later are drawn on top of it.
        FrameLayout.LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLogsAdapter = new LogAdapter(mLogs);
        mLogsListView.setAdapter(mLogsAdapter);
        addView(mLogsListView, lp);

        mClearBtn = new Button(context);
        mClearBtn.setText("清除");
        mClearBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                clearLogs();
            }
        });
        LayoutParams lp2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(mClearBtn, lp2);

        mCloseBtn = new Button(context);
        LayoutParams lp3 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(mCloseBtn, lp3);
        mCloseBtn.setText("关闭");
        mCloseBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ((ViewGroup)getParent()).removeView(DebugPanel.this);
            }
        });

        // White with alpha 0x22 leaves the panel mostly see-through where no rows cover it.
        setBackgroundColor(0x22ffffff);
    }

    /**
     * Each line is also written to logcat under the DebugPanel tag. The adapter notification has
     * to run on the UI thread, as ListView requires.
     */
    public void appendLog(String log) {
        mLogs.add(log);
        Log.d("DebugPanel", "appendLog: " + log);
        mLogsAdapter.notifyDataSetChanged();
    }

    public void clearLogs() {
        mLogs.clear();
        mLogsAdapter.notifyDataSetChanged();
    }

    private static class LogAdapter extends BaseAdapter {

        private List<String> mLogs;

        public LogAdapter(List<String> logs) {
            mLogs = logs;
        }

        @Override
        public int getCount() {
            Log.d("DebugPanel", "getCount");
            // A null list counts as empty; the constructor here is always given a non-null one.
            return mLogs == null ? 0 : mLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return mLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as a TextView, so only new rows get layout params, colours
            // and padding.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int padding = LocaleUtil.dpToPx(10, parent.getContext());
                // Text stops 80dp short of the right edge, where the panel's buttons sit, and has
                // 10dp of padding on the other sides.
                int paddingRight = LocaleUtil.dpToPx(80, parent.getContext());
                textView.setTextColor(0xff000000);
                textView.setBackgroundColor(0xffffffff);
                textView.setPadding(padding, padding, paddingRight, padding);
            }
            textView.setText(mLogs.get(position));
            return textView;
        }
    }

}
