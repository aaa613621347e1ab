/*
 * Full-screen pager over a picture list that can also let the user tick pictures up to a limit and
 * return the ticked paths. Callers use start for plain viewing or launch for selection. launch
 * hands the list over through a static field and passes everything else as intent extras, which
 * initParams reads back before initData builds the pager. While the user pages, onPageScrolled
 * keeps the checkbox, the pageChanging flag and the counter in step with the current page. Every
 * exit through the back key, the back button or send goes through finishWithResult, which returns
 * the selected paths and a send flag.
 */
package cn.obvalia.talk.ui.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.picture.ImageItem;
import cn.cydevex.util.Logger;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;

import java.util.ArrayList;

public class ShowBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Holds the list being viewed. launch assigns it before the intent is sent because the list is
     * not put into the intent, and onPageScrolled and the counter read it from here.
     */
    static ArrayList pictureList = new ArrayList();
    ArrayList selectedPics;
    int currentIndex = 0;
    /**
     * True while a page change is syncing the checkbox, so that a checked-state change caused by
     * paging can be told apart from a user tap.
     */
    boolean pageChanging = false;
    private ViewPagerFixed viewPager;    //展示大图片的ViewPager
    private TextView countText;    //显示大图片位置/图片总数的TextView
    private CheckBox checkBox;    //大图片被选中的CheckBox
    private Button sendButton;    //发送大图片的按钮
    private ImageView backButton;
    private View topBar;
    private View bottomBar;
    /**
     * Selection limit taken from the count extra; zero or less means there is no limit.
     */
    private int maxSelect;
    boolean selectAble;

    public static void start(Context context, ArrayList pictureList, int position) {
        ShowBigPictureActivity.launch(context, pictureList, position, false, null, 0, 0);
    }

    /**
     * Selection mode needs context to be an Activity because the result comes back through
     * startActivityForResult; viewing mode works with any Context.
     */
    public static void launch(Context context, ArrayList pictureList, int position,
                              boolean selectAble, ArrayList selectedPics, int maxCount,
                              int requestCode) {
        Intent intent = new Intent(context, ShowBigPictureActivity.class);
        ShowBigPictureActivity.pictureList = pictureList;
        intent.putExtra("index", position);
        intent.putExtra("select_able", selectAble);
        intent.putExtra("selected_pics", selectedPics);
        intent.putExtra("count", maxCount);
        if (selectAble) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Returns false and shows a toast naming the limit once the selection is full. For example,
     * maxSelect 9 with 9 paths selected gives false, and with 8 it gives true. A non-positive
     * maxSelect always allows more.
     */
    final boolean canAddMore() {
        boolean ret = true;

        if (maxSelect > 0) {
            if (selectedPics.size() >= maxSelect) {
                ToastUtil.show("最多选择" + maxSelect + "张图片");
                ret = false;
            } else {
                Logger.debug("canAdd = true");
            }
        }

        return ret;
    }

    /**
     * Changes the button only in selection mode. With a limit of 9 and 3 selected it shows
     * 发送(3/9); with no limit it shows 确定 or 确定(3).
     */
    final void updateSendText() {
        if (selectAble) {
            if (maxSelect > 0) {
                sendButton.setText("发送(" + selectedPics.size() + "/" + maxSelect + ")");
            } else {
                if (selectedPics.isEmpty()) {
                    sendButton.setText("确定");
                } else {
                    sendButton.setText("确定" + "(" + selectedPics.size() + ")");
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The flag is raised before the checkbox is touched and lowered only on the branches that
        // do not call setChecked, so it stays up exactly when the checked-change listener will
        // fire.
        pageChanging = true;
        currentIndex = position;

        // A page counts as selected when its ImageItem path is in selectedPics; a null list, as
        // from start, means nothing is selected.
        if (null != selectedPics && selectedPics.contains(((ImageItem)pictureList.get(position)).getPath())) {
            if (checkBox.isChecked()) {
                //checkbox已是选中状态，不会触发改变事件，结束pageChanging状态
                pageChanging = false;
            } else {
                //checkbox的状态改变，引发其事件被调用，屏蔽成pageChanging状态
                checkBox.setChecked(true);
            }
        } else {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                pageChanging = false;
            }
        }

        // Shows a 1-based position, so position 2 of 5 pictures reads 3/5.
        countText.setText((currentIndex + 1) + "/" + pictureList.size());
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back still finishes with RESULT_OK, so the caller receives the current selection
            // with send set to false.
            finishWithResult(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callers read the selected_pics and send extras; the request-code 1000 branch of
     * SelectPicturesActivity.onActivityResult either submits or just refreshes, depending on send.
     */
    public void finishWithResult(boolean send) {
        Intent intent = new Intent();
        intent.putExtra("selected_pics", selectedPics);
        intent.putExtra("send", send);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_big_picture;
    }

    @Override
    protected boolean initParams() {
        maxSelect = this.getIntent().getIntExtra("count", 0);
        // Null when the activity was started through start, which passes no selection.
        selectedPics = this.getIntent().getStringArrayListExtra("selected_pics");
        currentIndex = this.getIntent().getIntExtra("index", 0);
        selectAble = this.getIntent().getBooleanExtra("select_able", false);
        return true;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPagerFixed)findViewById(R.id.viewPager);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        backButton = (ImageView)findViewById(R.id.ivBack);
        sendButton = (Button)findViewById(R.id.bnSend);
        countText = (TextView)findViewById(R.id.tvCount);
        topBar = findViewById(R.id.vgTop);
        bottomBar = findViewById(R.id.vgBottom);
    }

    @Override
    protected void initData() {
        // The counter is set here from the starting index because the page listener is attached
        // only after setCurrentItem.
        countText.setText(currentIndex + 1 + "/" + pictureList.size());
        BigPictureAdapter adapter = new BigPictureAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        // Viewing mode hides both bars; selection mode shows them but hides the counter.
        if (!selectAble) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        }
        updateSendText();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.bnSend == id) {
            finishWithResult(true);
        } else if (R.id.ivBack == id) {
            finishWithResult(false);
        }
    }
}
