// Stands in for XPopup's part-shadow popup (com.github.li-xiaojun:XPopup, served only outside
// Maven Central): a popup shown below its anchor view (see BasePopupView).
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }
}
