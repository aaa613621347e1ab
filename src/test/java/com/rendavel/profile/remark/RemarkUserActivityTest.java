package com.rendavel.profile.remark;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivityRemarkUserBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The remark screen (/profile/activity/remark/user) opens on the member it was given: its name line and input. */
@RunWith(RobolectricTestRunner.class)
public class RemarkUserActivityTest {

    @Test
    public void opensOnTheGivenMember() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Postcard card = ARouter.getInstance().build("/profile/activity/remark/user");
            LogisticsCenter.completion(card);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), card.getDestination());
            intent.putExtra("member_info", new MemberInfo(42, "Ana", "", "", 2));
            RemarkUserActivity activity = (RemarkUserActivity) AppUnderTest.launch(intent);
            ActivityRemarkUserBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.b));
            assertEquals(activity.getString(R.string.U) + "Ana", binding.e.getText().toString());
            assertEquals("Ana", binding.b.getText().toString());
        }
    }
}
