/*
 * Lays out CheckBox items, each inflated from childLayoutId and sized to a fixed share of the
 * screen width, in rows that wrap when the next item would overflow the view, and tracks which
 * items are checked. Items come from the constructor's attributes and later from addItems or
 * addItem, and each box carries its index as a tag. In single choice the checkedIndex field holds
 * the one checked position, kept in step by onClick and checkPosition; multi choice reads each
 * box's own state. onMeasure stores the row count that onLayout uses to size its row-offset table.
 */
package com.rendavel.customer.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rendavel.customer.R;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 多行排列的单选/多选按钮组
 *
 */
public class MultiLineRadioGroup extends ViewGroup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public final int GRAVITY_RIGHT = 1;
    public final int GRAVITY_CENTER = 0;
    public final int GRAVITY_LEFT = 2;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int childLayoutId = 0;
    private int childCount = 0;
    private int labelsArrayId = 0;
    private boolean singleChoice = false;
    private int checkedIndex = -1;
    private boolean needsLayout;
    private int rowCount = 0;
    private int rowIndex;
    private int gravity = 1;
    private int rowWidth;
    private int uncheckedTextColor = 0xFFFFFFFF;
    private int checkedTextColor = 0xFFFFFFFF;
    private int otherTextColor = 0xFFFFFFFF;
    private int maxPerRow = 0;
    private int itemWidth = 0;

    private List checkBoxes = new ArrayList();
    private List labels = new ArrayList();
    private OnCheckedChangedListener checkedChangedListener;

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.u1);
        // Defaults when an attribute is absent: 15 px horizontal and 5 px vertical spacing, single
        // choice on, gravity 1, four items per row.
        horizontalSpacing = array.getDimensionPixelSize(R.styleable.y1, 15);
        verticalSpacing = array.getDimensionPixelSize(R.styleable.z1, 5);
        childLayoutId = array.getResourceId(R.styleable.x1, 0);
        childCount = array.getInt(R.styleable.w1, 0);
        singleChoice = array.getBoolean(R.styleable.D1, true);
        labelsArrayId = array.getResourceId(R.styleable.A1, 0);
        gravity = array.getInt(R.styleable.C1, 1);
        uncheckedTextColor = array.getColor(R.styleable.F1, getResources().getColor(R.color.f));
        checkedTextColor = array.getColor(R.styleable.E1, getResources().getColor(R.color.f));
        otherTextColor = array.getColor(R.styleable.B1, getResources().getColor(R.color.f));
        maxPerRow = array.getInt(R.styleable.v1, 4);

        if (childLayoutId == 0) {
            throw new RuntimeException("The attr 'child_layout' must be specified!");
        }
        if (labelsArrayId != 0) {
            String[] labelArray = getResources().getStringArray(labelsArrayId);
            int length = labelArray.length;

            for (int i = 0; i < length; ++i) {
                labels.add(labelArray[i]);
            }
        }

        // Must run before any box is created, because createCheckBox sizes each box with
        // itemWidth. Example: a 1080 px display, four per row, 15 px spacing and no padding give
        // (1080 - 45) / 4 = 258 px, with integer division dropping .75.
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        itemWidth = (width - ((maxPerRow - 1) * horizontalSpacing + getPaddingLeft() + getPaddingRight())) / maxPerRow;

        if (childCount > 0) {
            boolean itemsNotEmpty = labels != null;
            int index = 0;

            // The first boxes take their text from the string array; boxes beyond its length keep
            // their inflated text, which is appended so that labels and boxes stay index-aligned.
            for (int i = childCount; index < i; ++index) {
                CheckBox checkBox = createCheckBox(context, index);
                checkBoxes.add(checkBox);
                addView(checkBox);

                if(itemsNotEmpty && index < labels.size()) {
                    checkBox.setText(((CharSequence) labels.get(index)));
                } else {
                    labels.add(checkBox.getText().toString());
                }
                // The tag is the position that onClick reports and stores as checkedIndex.
                checkBox.setTag(Integer.valueOf(index));
                checkBox.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
            }
        } else {
            Log.d("MultiLineRadioGroup", "childCount is 0");
        }

        array.recycle();
    }

    private CheckBox createCheckBox(Context context, int index) {
        View checkBox = LayoutInflater.from(context).inflate(childLayoutId, (ViewGroup)null);
        // Height is forced to 40 dp and width to itemWidth, whether or not the inflated view
        // already has layout params.
        ViewGroup.LayoutParams layoutParams = checkBox.getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(itemWidth, AndroidPlatformUtil.dpToPx(40.0F, getContext()));
        } else {
            layoutParams.height = AndroidPlatformUtil.dpToPx(40.0F, getContext());
            layoutParams.width = itemWidth;
        }
        checkBox.setLayoutParams(layoutParams);
        if(!(checkBox instanceof  CheckBox)) {
            throw new RuntimeException("The attr child_layout\'s root must be a CheckBox!");
        } else {
            // The background is chosen by position. The last item, at childCount - 1, gets its own
            // drawable, depending on whether it starts a row. Otherwise the first, last and middle
            // columns each differ; with four per row, index 4 is a first column, 7 a last and 5 a
            // middle.
            if(index == childCount - 1) {
                if(index % maxPerRow == 0) {
                    checkBox.setBackgroundResource(R.drawable.b);
                } else {
                    checkBox.setBackgroundResource(R.drawable.e);
                }
            } else if(index % maxPerRow == 0) {
                checkBox.setBackgroundResource(R.drawable.c);
            } else if(index % maxPerRow == maxPerRow - 1) {
                checkBox.setBackgroundResource(R.drawable.e);
            } else {
                checkBox.setBackgroundResource(R.drawable.d);
            }

            return (CheckBox) checkBox;
        }
    }

    public void addItems(List items) {
        int index = childCount;
        // Raised for the whole batch before any box is made, so createCheckBox treats the final
        // new item as the last one. Example: starting from 0 with 5 items, childCount becomes 5
        // and index 4 gets the last-item background.
        childCount += items.size();
        if(items.size() > 0) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                String item = (String)iterator.next();
                addItem(item, index);
                ++index;
            }
        }

    }

    public void addItem(String item, int index) {
        CheckBox checkBox = createCheckBox(getContext(), index);
        checkBox.setText(item);
        checkBox.setTag(Integer.valueOf(index));
        checkBox.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        checkBoxes.add(checkBox);
        addView(checkBox);
        labels.add(item);
        // Makes the next onLayout place the children even when the view's bounds are unchanged.
        needsLayout = true;
        postInvalidate();
    }

    public void clearChecked() {
        // With a valid single-choice index only that box is unchecked; otherwise every checked box
        // is unchecked and checkedIndex is left as it is.
        if(singleChoice && this.checkedIndex >= 0 && this.checkedIndex < checkBoxes.size()) {
            ((CheckBox)checkBoxes.get(this.checkedIndex)).setChecked(false);
            this.checkedIndex = -1;
        } else {
            Iterator iterator = checkBoxes.iterator();

            while(iterator.hasNext()) {
                CheckBox checkBox = (CheckBox)iterator.next();
                if(checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
            }
        }

    }

    /**
     * Out-of-range positions return false and change nothing. In single choice the previously
     * checked box is unchecked first. The listener is never called from here.
     */
    public boolean checkPosition(int position) {
        if(position >= 0 && position < checkBoxes.size()) {
            if(singleChoice) {
                if(position == this.checkedIndex) {
                    return true;
                }

                if(this.checkedIndex >= 0 && this.checkedIndex < checkBoxes.size()) {
                    ((CheckBox)checkBoxes.get(this.checkedIndex)).setChecked(false);
                }

                this.checkedIndex = position;
            }

            ((CheckBox)checkBoxes.get(position)).setChecked(true);
            return true;
        } else {
            return false;
        }
    }

    public boolean checkByText(String txt) {
        // Empty or null text selects position 0; otherwise the first box with exactly this text is
        // checked, and false means no box matched.
        if (TextUtils.isEmpty(txt)) {
            return checkPosition(0);
        }
        for (int i = 0; i < childCount; ++i) {
            if (((CheckBox) checkBoxes.get(i)).getText().toString().equals(txt)) {
                return checkPosition(i);
            }
        }

        return false;
    }

    public int[] getCheckedItems() {
        if(singleChoice && this.checkedIndex >= 0 && this.checkedIndex < checkBoxes.size()) {
            return new int[]{this.checkedIndex};
        } else {
            // SparseIntArray keeps its keys sorted, so the result lists checked positions in
            // ascending order, or is null when none is checked.
            SparseIntArray sparseArray = new SparseIntArray();
            int i = 0;

            int[] resultArray;
            int size;
            for(size = checkBoxes.size(); i < size; ++i) {
                if(((CheckBox)checkBoxes.get(i)).isChecked()) {
                    sparseArray.put(i, i);
                }
            }

            resultArray = null;
            if(sparseArray.size() != 0) {
                resultArray = new int[sparseArray.size()];

                for(i = 0; i < sparseArray.size(); ++i) {
                    resultArray[i] = sparseArray.keyAt(i);
                }
            }

            return resultArray;
        }
    }

    public List<String> getCheckedValues() {
        ArrayList<String> arrayList = new ArrayList<>();
        if(singleChoice &&
                this.checkedIndex >= 0 &&
                this.checkedIndex < checkBoxes.size()) {
            arrayList.add(((CheckBox)checkBoxes.get(this.checkedIndex)).getText().toString());
            return arrayList;
        }

        // Reached in multi choice or with no valid index; gives each checked box's text in
        // position order, or an empty list.
        for(int i = 0, size = checkBoxes.size(); i < size; ++i) {
            if (((CheckBox) checkBoxes.get(i)).isChecked()) {
                arrayList.add(((CheckBox)checkBoxes.get(i)).getText().toString());
            }
        }

        return arrayList;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Checked boxes get checkedTextColor and fake bold text; unchecked ones get
        // uncheckedTextColor without bold.
        if (isChecked) {
            button.setTextColor(checkedTextColor);
            button.getPaint().setFakeBoldText(true);
        } else {
            button.setTextColor(uncheckedTextColor);
            button.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onClick(View view) {
        // A CheckBox toggles itself before its click listener runs, so the clicked box already
        // shows its new state here.
        try {
            if (singleChoice) {
                int position = (Integer)view.getTag();
                // A click on the box that was already checked has just unchecked it, so it is
                // checked again and no event is sent: a click cannot clear a single choice.
                if(this.checkedIndex == position) {
                    ((CheckBox)checkBoxes.get(this.checkedIndex)).setChecked(true);
                    return;
                }

                if(this.checkedIndex >= 0 && this.checkedIndex < checkBoxes.size()) {
                    ((CheckBox) checkBoxes.get(this.checkedIndex)).setChecked(false);
                }

                // The clicked box is already checked by its own toggle, so only the index and the
                // listener need updating.
                this.checkedIndex = position;
                if(checkedChangedListener != null) {
                    checkedChangedListener.onCheckedChanged2(this, position, true);
                }
            } else {
                int position = (Integer)view.getTag();
                CheckBox checkBox = (CheckBox) view;
                // Multi choice reports the box's state after the toggle.
                if(checkedChangedListener != null) {
                    checkedChangedListener.onCheckedChanged2(this, position, checkBox.isChecked());
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        if(isChanged || needsLayout) {
            childCount = this.getChildCount();
            // Sized from the rowCount that onMeasure stored, so it relies on a measure pass over
            // the same children first.
            int[] rowWidthArray = new int[rowCount + 1];
            if(childCount > 0) {
                View view;
                int i;
                // The first pass finds each row's horizontal offset: half the width its items
                // leave free for gravity 0, all of it for other values; gravity 1 skips this pass,
                // so offsets stay zero.
                if(gravity != GRAVITY_RIGHT) {
                    for(i = 0; i < childCount; ++i) {
                        view = getChildAt(i);
                        // An item wraps when spacing plus the row width so far plus its width plus
                        // horizontal padding exceeds the view width. Example: with 258 px items,
                        // 15 px spacing and a width of 1080, four items use 1077 px, and the fifth
                        // (15 + 1077 + 258 > 1080) starts a new row.
                        if((rowWidth > 0 ? horizontalSpacing : 0) + rowWidth + view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() > getWidth()) {
                            if(gravity == GRAVITY_CENTER) {
                                rowWidthArray[rowIndex] = (getWidth() - rowWidth) / 2;
                            } else {
                                rowWidthArray[rowIndex] = getWidth() - rowWidth;
                            }

                            ++rowIndex;
                            rowWidth = 0;
                        }

                        rowWidth += view.getMeasuredWidth() + (rowWidth > 0 ? horizontalSpacing : 0);
                        // The last row never overflows, so its offset is recorded when its final
                        // item is added.
                        if(i == childCount - 1) {
                            if(gravity == GRAVITY_CENTER) {
                                rowWidthArray[rowIndex] = (getWidth() - rowWidth) / 2;
                            } else {
                                rowWidthArray[rowIndex] = getWidth() - rowWidth;
                            }
                        }
                    }

                    rowWidth = 0;
                    rowIndex = 0;
                }

                // The second pass repeats the same wrap test. Each child's left edge is the left
                // padding plus the row offset plus the width used so far; its top is the top
                // padding plus rowIndex times (its height + vertical spacing).
                for(i = 0; i < childCount; ++i) {
                    view = getChildAt(i);
                    if((rowWidth > 0 ? horizontalSpacing : 0) + rowWidth + view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() > getWidth()) {
                        ++rowIndex;
                        rowWidth = 0;
                    }

                    l = (rowWidth > 0?horizontalSpacing:0) + rowWidth + getPaddingLeft();
                    l += rowWidthArray[rowIndex];
                    t = getPaddingTop() + rowIndex * (view.getMeasuredHeight() + verticalSpacing);
                    r = l + view.getMeasuredWidth();
                    b = t + view.getMeasuredHeight();
                    view.layout(l, t, r, b);
                    rowWidth += view.getMeasuredWidth() + (rowWidth > 0 ? horizontalSpacing : 0);
                }

                // rowWidth and rowIndex are fields, so they are reset here for the next layout.
                rowWidth = 0;
                rowIndex = 0;
                needsLayout = false;
                return;
            }

            rowWidth = 0;
            rowIndex = 0;
            needsLayout = false;
            return;
        }

        Log.d("MultiLineRadioGroup", "onLayout:unChanged");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are the wrap count plus one, and the row height comes from the last child measured.
        // Example: 9 items at four per row wrap twice, giving three rows; 120 px items with 5 px
        // spacing give 3 × 125 − 5 = 370 px plus vertical padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        childCount = this.getChildCount();
        int maxChildHeight = 0;
        int rowWidth = 0;
        int rowCount = 0;
        View view;
        int width;
        if(childCount > 0) {
            for(int i = 0; i < childCount; ++i) {
                view = getChildAt(i);
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                width = rowWidth + (rowWidth > 0 ? horizontalSpacing : 0) + view.getMeasuredWidth() + this.getPaddingLeft() + this.getPaddingRight();
                if(width > this.getMeasuredWidth()) {
                    ++rowCount;
                    rowWidth = 0;
                }

                maxChildHeight = view.getMeasuredHeight();
                rowWidth += view.getMeasuredWidth() + (rowWidth > 0 ? horizontalSpacing : 0);
            }

            this.rowCount = rowCount;
        } else {
            rowCount = 0;
        }

        setMeasuredDimension(this.getMeasuredWidth(), (maxChildHeight + verticalSpacing) * (rowCount + 1) - verticalSpacing + this.getPaddingBottom() + this.getPaddingTop());
    }

    public void setChoiceMode(boolean singleChoice) {
        if(singleChoice) {
            // Coming from multi choice, singleChoice is still false while clearChecked runs, so it
            // unchecks every box.
            List checkedList = this.getCheckedValues();
            if(checkedList.size() > 1) {
                clearChecked();
                this.checkedIndex = -1;
            }
        }
        this.singleChoice = singleChoice;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(checkBoxes != null && checkBoxes.size() > 0) {
            Iterator iterator = checkBoxes.iterator();

            while(iterator.hasNext()) {
                View radio = (View)iterator.next();
                radio.setEnabled(enabled);
            }
        }
    }

    /**
     * Sets needsLayout because a gravity change alone does not change the bounds, and onLayout
     * would otherwise skip placement.
     */
    public void setGravity(int newGravity) {
        gravity = newGravity;
        needsLayout = true;
        requestLayout();
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        this.checkedChangedListener = listener;
    }

    public static interface OnCheckedChangedListener {
        /**
         * Called only from onClick, with the clicked position; single choice always passes true.
         */
        void onCheckedChanged2(MultiLineRadioGroup group, int position, boolean isChecked);
    }

}
