/*
 * Shows a fixed title beside a content area that is either an editable EditText or a read-only
 * TextView, chosen by the writable flag. The constructor inflates the layout, reads the XML
 * attributes into the leftTitle, hint, singleLine and writable fields, looks up the child views,
 * and then applies those fields in updateViews. That order is needed because updateViews uses both
 * the fields and the views. Later setters send text and hint to whichever view the current
 * writable value selects. One TextWatcher, shared by both views, forwards each change to the
 * OnTextChangeListener.
 */
package cn.obvalia.talk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.R;

/**
 * 左侧有一个标题的输入view
 */
public class TextInputView extends FrameLayout {

    private TextView titleView;
    private TextView contentView;
    private EditText inputEdit;
    private ImageView drawableRight;

    private String leftTitle = "";
    private String hint = "";
    /**
     * Without attributes this stays false, so a view built with null attrs starts read-only, with
     * an empty title and hint.
     */
    private boolean writable;

    /**
     * Receives the full current text after each change in either content view.
     */
    public interface OnTextChangeListener {
        void onTextChanged2(String text);
    }

    private OnTextChangeListener textChangeListener;
    private boolean singleLine;

    public TextInputView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
        getViews();
        updateViews();
    }

    /**
     * 加载布局文件
     * @param context 上下文
     * @param attrs 属性
     */
    protected void inflateLayout(Context context, AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this view as the root attaches the layout's children directly to this
        // FrameLayout, which is why getViews can find them with findViewById.
        inflater.inflate(R.layout.view_text, this);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    /**
     * 获取View的引用
     */
    protected void getViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvText);
        inputEdit = (EditText) findViewById(R.id.etInput);
        drawableRight = (ImageView) findViewById(R.id.imvDrawableRight);
    }

    /**
     * 读取属性
     * @param context 上下文
     * @param attrs 属性
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextInputView);
        if (array != null) {
            hint = (String) array.getText(R.styleable.TextInputView_hint);
            leftTitle = array.getString(R.styleable.TextInputView_left_title);
            singleLine = array.getBoolean(R.styleable.TextInputView_singleLine, false);
            // The defaults are singleLine false and writable true, so an XML view without these
            // attributes is an editable, multi-line field.
            writable = array.getBoolean(R.styleable.TextInputView_writable, true);
        }
        array.recycle();
    }

    private void updateViews() {
        titleView.setText(leftTitle);

        if (writable) {
            contentView.setVisibility(GONE);
            inputEdit.setVisibility(VISIBLE);

            inputEdit.setSingleLine(singleLine);
            inputEdit.setHint(hint);
        } else {
            inputEdit.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);

            contentView.setSingleLine(singleLine);
            contentView.setHint(hint);
        }

        // A read-only view shows no EditText, so the soft keyboard is hidden. This needs an
        // Activity context and is skipped for any other context.
        if (!writable && getContext() instanceof Activity) {
            LocaleUtil.hideSoftInput((Activity) getContext());
        }

        // Single-line content centres all three views vertically. Multi-line content anchors the
        // text at the top left and the title at the top, so the title lines up with the first line
        // of content.
        if (singleLine) {
            inputEdit.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            inputEdit.setGravity(Gravity.LEFT | Gravity.TOP);
            contentView.setGravity(Gravity.LEFT | Gravity.TOP);
            titleView.setGravity(Gravity.TOP);
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener field is read when the change happens, so a listener set after
                // construction still gets calls. With no listener set, changes are dropped.
                if (null != s && null != textChangeListener) {
                    textChangeListener.onTextChanged2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The watcher is on both views, so it keeps working after setWritable.
        inputEdit.addTextChangedListener(textWatcher);
        contentView.addTextChangedListener(textWatcher);

    }

    /**
     * 获取用户编辑的内容
     * @return 编辑的内容
     */
    public String getText() {
        String text = inputEdit.getText().toString();
        return text;
    }

    /**
     * 设置内容
     * @param text 显示的文本
     */
    public void setText(String text) {
        // Routes on the current writable value, which setWritable updates.
        if (writable) {
            inputEdit.setText(text);
        } else {
            contentView.setText(text);
        }
        postInvalidate();
    }

    public void setSelection(int index) {
        // The index goes to EditText.setSelection, which throws IndexOutOfBoundsException when it
        // lies outside 0 to the current text length. It applies to the EditText even in read-only
        // mode.
        inputEdit.setSelection(index);
    }

    /**
     * 设置左侧标题
     * @param title 标题
     */
    public void setTitle(String title) {
        titleView.setText(title);
        postInvalidate();
    }

    /**
     * 设置提示
     * @param hint 提示
     */
    public void setHint(String hint) {
        // Like setText, the hint goes to the view the current writable value selects, so it lands
        // on whichever of the two views is shown at call time.
        if (writable) {
            inputEdit.setHint(hint);
        } else {
            contentView.setHint(hint);
        }
        postInvalidate();
    }

    /**
     * 设置文字大小
     * @param unit 单位
     * @param titleSize 标题大小
     * @param contentSize 内容大小
     */
    public void setTextSizes(int unit, int titleSize, int contentSize) {
        titleView.setTextSize(unit, titleSize);
        inputEdit.setTextSize(unit, contentSize);
contentView.setTextSize(unit, contentSize);
    }

    /**
     * 设置文字颜色
     * @param titleColor 标题颜色
     * @param contentColor 内容颜色
     */
    public void setTextColors(int titleColor, int contentColor) {
        titleView.setTextColor(titleColor);
        inputEdit.setTextColor(contentColor);
        contentView.setTextColor(contentColor);
    }

    /**
     * 设置是否单行显示
     * @param singleLine 是否单行显示
     */
    public void setSingleLine(boolean singleLine) {
        // The field is stored and both views are updated, so the setting holds in whichever mode
        // setWritable later selects.
        this.singleLine = singleLine;
        inputEdit.setSingleLine(singleLine);
        contentView.setSingleLine(singleLine);
    }

    /**
     * 设置文字修改监听器
     * @param l 文字修改监听器
     */
    public void setOnTextChangeListener(OnTextChangeListener l) {
        textChangeListener = l;
    }

    /**
     * Swaps visibility and updates the writable field, so text and hint go to the shown view.
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
        if (writable) {
            inputEdit.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            inputEdit.setVisibility(GONE);
        }
    }

    public void setInputFilters(InputFilter[] filters) {
        // A null array is ignored and leaves the existing filters in place. Otherwise the same
        // filters go to both views, so they hold in either mode.
        if (null != filters) {
            inputEdit.setFilters(filters);
            contentView.setFilters(filters);
        }
    }

    public void setInputType(int type) {
        inputEdit.setInputType(type);
        // Like the filters, the input type goes to both views so it survives a mode switch.
        contentView.setInputType(type);
    }

    public void setDrawableRight(int res) {
        drawableRight.setImageResource(res);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The read-only TextView gets the same listener, so a tap on the text itself fires it. In
        // that case the listener receives contentView as its view argument, not this widget.
        super.setOnClickListener(l);
        contentView.setOnClickListener(l);
    }
}
