/*
 * Builds and owns the header view for the nationality screen, tracking the chosen country string
 * and identity-type id that ModifyCountryActivity reads at submit. The constructor inflates the
 * layout, binds the views, wires the sample-picture link and the click handlers, then shows the
 * country name and loads identity types. Country changes come from the activity through
 * updateCountry after the region selector returns. Identity changes come from a picker filled by
 * IdentityTypeManager. Whenever the identity list loads, identityId defaults to the first entry if
 * none is set, and the label is refreshed.
 */
package com.obvalia.teacher.settings;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.popup.dialog.SinglePictureDlg;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.model.IdentityType;
import com.obvalia.teacher.settings.model.IdentityTypeManager;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;

class ModifyCountryHeader {

    private TextView countryView;
    private TextView agreementView;
    private TextView identityView;

    /**
     * 0 means no identity chosen; checkIdentitySelected, updateCountry and the defaulting in
     * onIdentityListLoaded all rely on that.
     */
    private int identityId;
    private String country;

    private View rootView;

    /**
     * Built lazily on first use and then reused; later opens only replace its data.
     */
    private OptionsPickerView pickerView;

    private ArrayList<IdentityType> pickerList;

    private Activity activity;

    ModifyCountryHeader(Activity activity, String country, int identityType) {
        this.activity = activity;
        this.country = country;
        this.identityId = identityType;
        rootView = LayoutInflater.from(activity).inflate(R.layout.p, null);
        rootView.setTag(this);

        // bindViews must run first, because every later step touches the bound TextViews.
        bindViews();
        setupAgreement();
        setupClickListeners();

        showCountryName();
        loadIdentityTypes();
    }

    private void bindViews() {
        countryView = rootView.findViewById(R.id.Y0);
        agreementView = rootView.findViewById(R.id.V0);
        identityView = rootView.findViewById(R.id.f1);
    }

    private void setupAgreement() {
        // The country label starts with the same prompt string that checkCountrySelected shows as
        // a toast; showCountryName replaces it when the stored country resolves.
        countryView.setText(activity.getString(R.string.r));

        // LinkMovementMethod lets the clickable span below receive taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        String hotWords = activity.getString(R.string.o);
        String hotWords2 = activity.getString(R.string.t) + "  " + hotWords;
        // The span starts where the hot words begin inside the combined text and runs for their
        // length; for example, a 10-character lead text plus two spaces puts the start at 12. A
        // tap opens the sample picture.
        CharSequence spanString = SpanUtils.setClickableColorSpan(hotWords2.indexOf(hotWords),
                hotWords.length(), hotWords2,
                ResourcesUtils.getColor(activity, R.color.g), false, this::showSamplePicture);
        agreementView.setText(spanString);
    }

    private void setupClickListeners() {
        countryView.setOnClickListener(this::openRegionPicker);
        identityView.setOnClickListener(this::onIdentityClick);
    }

    private void showCountryName() {
        if (!TextUtils.isEmpty(country)) {
            Country c = CountryDataManager.getInstance().getCountry(country);
            // An unknown code, or a country with an empty name, leaves the label as it was.
            if (c != null && !TextUtils.isEmpty(c.country())) {
                countryView.setText(c.country());
            }
        }
    }

    private void loadIdentityTypes() {
        IdentityTypeManager.INSTANCE.getIdentityList(activity, country, this::onIdentityListLoaded);
    }

    private Unit onIdentityListLoaded(ArrayList<IdentityType> list, String message) {
        // Defaults to the first listed type only when a country is set and no identity has been
        // chosen, so an existing choice is never overwritten.
        if (!TextUtils.isEmpty(country) && identityId == 0 && !list.isEmpty()) {
            identityId = list.get(0).getId();
        }

        // The label is looked up through the manager by country and id, not taken from the list
        // passed in.
        identityView.setText(IdentityTypeManager.INSTANCE.getTypeName(country, identityId));
        return null;
    }

    private void onIdentityClick(View v) {
        if (!checkCountrySelected()) {
            return;
        }

        IdentityTypeManager.INSTANCE.getIdentityList(activity, country, this::showIdentityPicker);
    }

    private Unit showIdentityPicker(ArrayList<IdentityType> list, String message) {
        // A null or empty list shows the manager's message instead of opening the picker.
        if (list == null || list.isEmpty()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
            return null;
        }

        if (pickerView == null) {
            // The listener reads the pickerList field only when a choice is confirmed, so
            // assigning pickerList before show keeps the selected index matched to the list on
            // screen.
            pickerView = new OptionsPickerBuilder(activity, (options1, option2, option3, v) -> onIdentitySelected(pickerList, options1, option2, option3, v))
                    .setLayoutRes(R.layout.n, this::bindPickerButtons)
                    .isDialog(true)
                    .setOutSideCancelable(false)
                    .setOutSideColor(R.color.a)
                    .build();
        }

        pickerList = list;
        pickerView.setPicker(list);
        pickerView.show();
        return null;
    }

    private void bindPickerButtons(View v) {
        TextView sure = v.findViewById(R.id.b);
        TextView cancel = v.findViewById(R.id.a);
        sure.setOnClickListener(this::onPickerConfirm);
        cancel.setOnClickListener(this::onPickerCancel);
    }

    private void onPickerConfirm(View v) {
        // returnData delivers the current selection to the listener given to the builder, which
        // then updates identityId.
        pickerView.returnData();
        pickerView.dismiss();
    }

    private void onPickerCancel(View v) {
        pickerView.dismiss();
    }

    private void onIdentitySelected(ArrayList<IdentityType> list, int options1, int option2, int option3, View v) {
        // Stores the chosen id, then reloads the type list so that onIdentityListLoaded refreshes
        // the label.
        identityId = list.get(options1).getId();
        loadIdentityTypes();
    }

    private void openRegionPicker(View v) {
        // Builds the region-selector route with merge_china=true and request_code=1000; the
        // activity matches 1000 in onActivityResult.
        String url = String.format(Locale.getDefault(),
                "/select/region?merge_china=%b&request_code=%d", true, 1000);
        RouterConstants.INSTANCE.openUrl(activity, url, new Param());
    }

    void updateCountry(String country) {
        this.country = country;
        showCountryName();
        // An existing identity id is kept across country changes; the list is reloaded only to
        // pick a default when none is set.
        if (identityId == 0) {
            loadIdentityTypes();
        }
    }

    boolean checkIdentitySelected() {
        if (identityId == 0) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.s);
            return false;
        }
        return true;
    }

    boolean checkCountrySelected() {
        if (TextUtils.isEmpty(country)) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.r);
            return false;
        }
        return true;
    }

    private void showSamplePicture(View v) {
        SinglePictureDlg.showDlg(activity,
                ResourcesUtils.getDrawable(activity, R.drawable.d));
    }

    String getCountry2() {
        return country;
    }

    View getView() {
        return rootView;
    }

    int getIdentityId() {
        return identityId;
    }
}
