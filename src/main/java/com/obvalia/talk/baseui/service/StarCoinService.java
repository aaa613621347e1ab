/*
 * An ARouter provider type that adds no methods to IProvider.
 */
package com.obvalia.talk.baseui.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface StarCoinService extends IProvider {
}
