package com.rendavel.chat.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.weldalor.im.base.Group;

import com.obvalia.account.AccountImpl;
import com.rendavel.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import start.StartCommand.AppUnderTest;

/** The group info screen, opened as the group chat opens it, shows the group's name in its footer. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    @Test
    public void showsTheGroupHandedToIt() throws Exception {
        AppUnderTest.server();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        Group group = new Group(88);
        group.setName("Readers");
        GroupInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), group);

        Intent started = AppUnderTest.nextStartedActivity();
        Activity info = AppUnderTest.launch(started);
        assertEquals("Readers", ((TextView) info.findViewById(R.id.name_text)).getText().toString());
        // the bar with the page's title comes first, the members below it
        android.view.View bar = info.findViewById(R.id.navBar);
        assertEquals(0, ((android.view.ViewGroup) bar.getParent()).indexOfChild(bar));
    }
}
