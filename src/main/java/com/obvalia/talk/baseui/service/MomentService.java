/*
 * An ARouter provider contract for moments: look one up by ID, build a MomentView for stored
 * content with clip, comment and featured flags, and publish a moment with user info.
 */
package com.obvalia.talk.baseui.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import lib.talk.social.moment.Moment;
import lib.talk.social.moment.MomentContent;
import lib.talk.view.MomentView;

public interface MomentService extends IProvider {

    Moment getMoment(long id);

    MomentView createMomentView(Context context, boolean clip, MomentContent storedTweet, boolean comment, boolean isFeatured);

    void publishMoment(Moment moment, Object userInfo);
}
