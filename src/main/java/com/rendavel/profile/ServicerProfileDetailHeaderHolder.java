/*
 * Builds the detail tab's header in code, without inflating a layout: one vertical column of three
 * text views. The caller creates it with a profile, places getView() on screen, then updates each
 * part on its own through setProfile, setBadges and setHasMoments as data arrives. Each setter
 * changes only its own text view and uses GONE for empty content, so hidden parts take no space.
 */
package com.rendavel.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.talk.baseservice.badge.Badge;
import com.rendavel.profile.domain.ServicerProfile;

import java.util.ArrayList;

/**
 * The head of the teacher profile's detail tab, above the teacher's moments: the teacher's
 * introduction, the badges the teacher holds and, once the moments are known to be there, their title.
 */
public class ServicerProfileDetailHeaderHolder {
    private final LinearLayout view;
    private final TextView introView;
    private final TextView badgesView;
    private final TextView momentsTitleView;

    public ServicerProfileDetailHeaderHolder(Context context, ServicerProfile profile) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to whole pixels, truncated: density 2.0 gives 32 and density 2.75 gives
        // 44. The bottom is left unpadded.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, 0);
        // Views stack in the order they are added, so these three calls fix the order on screen:
        // intro, badges, then moments title.
        introView = addText(context, R.id.profile_detail_intro);
        badgesView = addText(context, R.id.profile_detail_badges);
        momentsTitleView = addText(context, R.id.profile_detail_moments_title);
        momentsTitleView.setText(R.string.profile_moments_title);
        // Stays hidden until setHasMoments(true) is called.
        momentsTitleView.setVisibility(View.GONE);
        setProfile(profile);
    }

    private TextView addText(Context context, int id) {
        TextView text = new TextView(context);
        text.setId(id);
        view.addView(text);
        return text;
    }

    public View getView() {
        return view;
    }

    public void setProfile(ServicerProfile profile) {
        // A null profile, a null intro and an empty intro all hide the view.
        String intro = profile == null ? null : profile.getIntro();
        introView.setText(intro);
        introView.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
    }

    public void setBadges(ArrayList<Badge> badges) {
        // On null or empty input only the visibility changes; any earlier text stays in the view.
        if (badges == null || badges.isEmpty()) {
            badgesView.setVisibility(View.GONE);
            return;
        }
        // The title comes first, then one badge per line: badges A and B give the title, "\nA",
        // "\nB".
        StringBuilder text = new StringBuilder(view.getContext().getString(R.string.profile_badges_title));
        for (Badge badge : badges) {
            text.append("\n").append(badge.getTitle());
        }
        badgesView.setText(text);
        badgesView.setVisibility(View.VISIBLE);
    }

    public void setHasMoments(boolean hasMoments) {
        momentsTitleView.setVisibility(hasMoments ? View.VISIBLE : View.GONE);
    }
}
