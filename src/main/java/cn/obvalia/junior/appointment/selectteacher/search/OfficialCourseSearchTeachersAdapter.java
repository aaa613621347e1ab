/*
 * Binds teacher search results to rows showing an avatar, a highlighted name, a status, a country
 * flag, an intro and a choose button. A tap on the button reports a selection and a tap on the row
 * reports a click, both through an optional OnSelectedTeacherListener. The button's look depends
 * on the UI style and on whether the row is the current user. setFilter supplies the text
 * highlighted in names.
 */
package cn.obvalia.junior.appointment.selectteacher.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter2;
import cn.obvalia.junior.appointment.R;
import cn.obvalia.junior.appointment.selectteacher.interfaces.OnSelectedTeacherListener;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.arse.InterStudentHelper;
import com.obvalia.baselogic.base.UIStyleController;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.widgets.StatusView;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.span.SpanUtils;

public class OfficialCourseSearchTeachersAdapter extends BaseListAdapter2<OfficialCourseSearchTeachersAdapter.ViewHolder,
        MemberInfo> {
    /**
     * Search text to highlight; an empty value means no highlight.
     */
    private String mFilter;
    private final MemberInfo mSelfInfo;
    private final OnSelectedTeacherListener mListener;

    public OfficialCourseSearchTeachersAdapter(Context context, BaseList baseList, MemberInfo selfInfo,
                                               OnSelectedTeacherListener listener) {
        super(context, baseList);
        mSelfInfo = selfInfo;
        mListener = listener;
        mFilter = "";
    }

    static class ViewHolder {
        TextView chooseButton;
        ImageView avatar;
        ImageView flag;
        StatusView statusView;
        TextView name;
        TextView country;
        TextView intro;
        View container;
    }

    /**
     * Styles the button on the current user's row. In customer style only the text changes,
     * keeping the background and color set by onBindViewHolder; otherwise the text, background and
     * color are all set here.
     */
    private void updateChooseButton(ViewHolder holder) {
        if (UIStyleController.INSTANCE.isCustomerStyle()) {
            holder.chooseButton.setText(R.string.k1);
        } else {
            holder.chooseButton.setText(mContext.getText(R.string.k1));
            holder.chooseButton.setBackgroundResource(R.drawable.Q);
            holder.chooseButton.setTextColor(mContext.getResources().getColor(R.color.h));
        }
    }

    private void notifyTeacherSelected(ServicerProfile officialTeacher, View v) {
        if (null != mListener) {
            mListener.onSelectedTeacher(officialTeacher);
        }
    }

    private void notifyTeacherClicked(ServicerProfile officialTeacher, View v) {
        if (null != mListener) {
            mListener.onClickTeacher(officialTeacher);
        }
    }

    /**
     * Inflates the row layout, looks up its views once and stores them in a ViewHolder set as the
     * view's tag.
     */
    @Override
    protected View getItemView(int i, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.r0, viewGroup, false);
        viewHolder.chooseButton = view.findViewById(R.id.P2);
        viewHolder.avatar = view.findViewById(R.id.g1);
        viewHolder.flag = view.findViewById(R.id.h0);
        viewHolder.statusView = view.findViewById(R.id.p3);
        viewHolder.name = view.findViewById(R.id.I2);
        viewHolder.country = view.findViewById(R.id.l2);
        viewHolder.intro = view.findViewById(R.id.u2);
        viewHolder.container = view.findViewById(R.id.o1);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void onBindViewHolder(int i, ViewHolder viewHolder) {
        // Items are cast to ServicerProfile, so the list must hold that type, as
        // OfficialTeacherSearchList does.
        ServicerProfile official = (ServicerProfile) getItem(i);
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(official.getAvatarUrl(), viewHolder.avatar, R.mipmap.b);
        // Matching ignores case. With name "Anna" and filter "nn", "ANNA" contains "NN" at index
        // 1, so two characters from index 1 of the original name get the color span.
        if (!TextUtils.isEmpty(mFilter) && official.getName().toUpperCase().contains(mFilter.toUpperCase())) {
            viewHolder.name.setText(SpanUtils.setColorSpan(official.getName().toUpperCase().indexOf(mFilter.toUpperCase()), mFilter.length(), official.getName(), mContext.getResources().getColor(R.color.S)));
        } else {
            viewHolder.name.setText(official.getName());
        }

        viewHolder.statusView.setData(official.getServicerStatus());

        // In customer style the background and text color are set first for every row, and then
        // only the text differs between the current user and others.
        if (UIStyleController.INSTANCE.isCustomerStyle()) {
            viewHolder.chooseButton.setBackground(ResourcesUtils.getDrawable(mContext, R.drawable.I));
            viewHolder.chooseButton.setTextColor(ResourcesUtils.getColor(mContext, R.color.R));
            if (null != mSelfInfo && mSelfInfo.getId() == official.getId()) {
                updateChooseButton(viewHolder);
            } else {
                viewHolder.chooseButton.setText(R.string.T0);
            }
        } else {
            // The current user is found by equal ids; a null mSelfInfo makes every row a normal
            // choice button.
            if (null != mSelfInfo && mSelfInfo.getId() == official.getId()) {
                updateChooseButton(viewHolder);
            } else {
                viewHolder.chooseButton.setText(mContext.getText(R.string.j1));
                viewHolder.chooseButton.setBackgroundResource(R.drawable.P);
                viewHolder.chooseButton.setTextColor(mContext.getResources().getColor(R.color.b0));
            }
        }

        // Flag and country are cleared first, so a row with no country code, or a country without
        // a flag URL, shows neither.
        viewHolder.flag.setVisibility(View.GONE);
        viewHolder.country.setText("");
        if (!TextUtils.isEmpty(official.getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(official.getCountryCode());
            if (!TextUtils.isEmpty(country.countryFlagUrl())) {
                viewHolder.flag.setVisibility(View.VISIBLE);
                ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), viewHolder.flag);
                viewHolder.country.setText(country.country());
            }
        }

        // The intro is hidden when getOpDesc and getIntro are both empty, or in inter-student
        // mode. Otherwise getOpDesc is shown in preference to getIntro.
        if ((TextUtils.isEmpty(official.getOpDesc()) && TextUtils.isEmpty(official.getIntro()))
                || InterStudentHelper.INSTANCE.isInterStudent()) {
            viewHolder.intro.setVisibility(View.GONE);
        } else {
            viewHolder.intro.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(official.getOpDesc())) {
                viewHolder.intro.setText(official.getOpDesc());
            } else {
                viewHolder.intro.setText(official.getIntro());
            }
        }

        // The listeners are set on every bind, so each one captures the profile at this position.
        viewHolder.chooseButton.setOnClickListener(v -> notifyTeacherSelected(official, v));
        viewHolder.container.setOnClickListener(v -> notifyTeacherClicked(official, v));

    }

    /**
     * Only stores the filter; names are highlighted with it the next time rows are bound.
     */
    public void setFilter(String filter) {
        mFilter = filter;
    }
}
