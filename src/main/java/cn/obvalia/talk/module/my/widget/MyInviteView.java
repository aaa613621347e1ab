/*
 * Shows up to two promotional posters fetched from the advertise service, each as a static image
 * or a looping Lottie animation, and hides the whole view when there are none or the request
 * fails. Inflation triggers the fetch through onFinishInflate, then bindPosters lays out and wires
 * the posters. Tapping a poster routes to its target and clears a notice badge, and it stores a
 * false flag in shared preferences so the badge does not return. setPosterVisible reads those
 * flags to decide which badges to show. For the second poster, it can ask the service whether a
 * new poster exists.
 */
package cn.obvalia.talk.module.my.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import cn.obvalia.talk.common.AppInstances;

import com.airbnb.lottie.LottieCompositionFactory;
import com.obvalia.talk.baseui.service.AdvertiseService;
import com.obvalia.talk.baseui.service.PosterItem;

import core.base.data.ImageLoader;
import core.base.data.ImageRequest;
import core.base.route.RouteManager;

import i.a.a.a.d.a;

import lib.talk.main.R;
import lib.talk.main.databinding.ViewMyInviteBinding;

import java.util.ArrayList;

public class MyInviteView extends LinearLayout {

    /**
     * Used for inflation, image and Lottie loading, and cast to Activity for routing, so this view
     * must be created with an Activity context or a click throws ClassCastException.
     */
    private Context context;
    private ViewMyInviteBinding binding;

    /**
     * XML inflation constructor; it delegates with a default style of 0 so all setup lives in
     * initView.
     */
    public MyInviteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyInviteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // attachToRoot is true, so the layout's children become children of this LinearLayout
        // rather than a separate root.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_my_invite, this, true);
    }

    /**
     * onFinishInflate runs only when the view comes from XML, so a view built in code never
     * requests posters by itself.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        requestPosters();
    }

    private void requestPosters() {
        // The service is looked up by its route path and cast to AdvertiseService.
        AdvertiseService service = (AdvertiseService) a.c().a("/advertise/service/getposter").navigation();
        // Asks for 2 posters. An empty result hides the view entirely; otherwise the view is shown
        // and the list is bound. The lambdas return null only to satisfy the callback's return
        // type.
        service.getPosters(2, posters -> {
            if (posters.isEmpty()) {
                this.setVisibility(GONE);
            } else {
                this.setVisibility(VISIBLE);
                bindPosters(posters);
            }
            return null;
        }, error -> {
            // Any failure hides the view, the same as an empty result.
            this.setVisibility(GONE);
            return null;
        });
    }

    /**
     * Expects at least one poster, which requestPosters guarantees; an empty list would throw on
     * get(0).
     */
    private void bindPosters(ArrayList<PosterItem> posters) {
        binding.imgFirstPoster.setVisibility(VISIBLE);
        // Reset state before binding: first image shown, second image INVISIBLE so it keeps its
        // layout space, and both Lottie views gone.
        binding.imgSecondPoster.setVisibility(INVISIBLE);

        binding.lottieFirstPoster.setVisibility(GONE);
        binding.lottieSecondPoster.setVisibility(GONE);

        PosterItem firstPoster = posters.get(0);
        // Each poster shows either the image view or the Lottie view, never both, and the resource
        // URL feeds whichever one is chosen.
        if (!firstPoster.isAnimation()) {
            binding.imgFirstPoster.setVisibility(VISIBLE);
            binding.lottieFirstPoster.setVisibility(GONE);

            ImageRequest imagerequest = ImageLoader.newRequest();
            imagerequest.load(binding.imgFirstPoster, firstPoster.getResourceUrl());
            imagerequest.execute();

        } else {
            binding.imgFirstPoster.setVisibility(GONE);
            binding.lottieFirstPoster.setVisibility(VISIBLE);

            LottieCompositionFactory.q(context, firstPoster.getResourceUrl()).f(composition -> {
                binding.lottieFirstPoster.setComposition(composition);
                // A repeat count of -1 is Lottie's infinite value, so the animation loops.
                binding.lottieFirstPoster.setRepeatCount(-1);
                binding.lottieFirstPoster.s();
            });
        }

        // Both first-poster views get the same handler because only one of them is visible. The
        // stored false flag keeps setPosterVisible from showing the first badge again.
        binding.imgFirstPoster.setOnClickListener(v -> {
            RouteManager.instance().route((Activity) context, firstPoster.getRoute());
            binding.firstPosterNotice.setVisibility(GONE);
            AppInstances.getPreferences().edit().putBoolean("first_poster_notice", false).apply();
        });

        binding.lottieFirstPoster.setOnClickListener(v -> {
            RouteManager.instance().route((Activity) context, firstPoster.getRoute());
            binding.firstPosterNotice.setVisibility(GONE);
            AppInstances.getPreferences().edit().putBoolean("first_poster_notice", false).apply();
        });

        // With a single poster the second image stays INVISIBLE, keeping the row's spacing, and
        // its views get no click handler.
        if (posters.size() > 1) {
            binding.imgSecondPoster.setVisibility(VISIBLE);

            PosterItem secondPoster = posters.get(1);
            if (!secondPoster.isAnimation()) {
                binding.imgSecondPoster.setVisibility(VISIBLE);
                binding.lottieSecondPoster.setVisibility(GONE);

                ImageRequest secondImagerequest = ImageLoader.newRequest();
                secondImagerequest.load(binding.imgSecondPoster, secondPoster.getResourceUrl());
                secondImagerequest.execute();

            } else {
                binding.imgSecondPoster.setVisibility(GONE);
                binding.lottieSecondPoster.setVisibility(VISIBLE);

                LottieCompositionFactory.q(context, secondPoster.getResourceUrl()).f(composition -> {
                    binding.lottieSecondPoster.setComposition(composition);
                    binding.lottieSecondPoster.setRepeatCount(-1);
                    binding.lottieSecondPoster.s();
                });
            }

            // Same as the first poster but under the second_poster_notice key, e.g. after one tap
            // that key reads false and setPosterVisible switches to loadPosters.
            binding.imgSecondPoster.setOnClickListener(v -> {
                RouteManager.instance().route((Activity) context, secondPoster.getRoute());
                binding.secondPosterNotice.setVisibility(GONE);
                AppInstances.getPreferences().edit().putBoolean("second_poster_notice", false).apply();
            });

            binding.lottieSecondPoster.setOnClickListener(v -> {
                RouteManager.instance().route((Activity) context, secondPoster.getRoute());
                binding.secondPosterNotice.setVisibility(GONE);
                AppInstances.getPreferences().edit().putBoolean("second_poster_notice", false).apply();
            });
        }
    }

    /**
     * Both flags default to true, meaning a badge is shown until its poster is tapped. When
     * visible is true, the first badge shows only if unseen. The second badge shows if unseen;
     * otherwise the service is asked about a newer poster.
     */
    public void setPosterVisible(boolean visible) {
        boolean firstNotice = AppInstances.getPreferences().getBoolean("first_poster_notice", true);
        boolean secondNotice = AppInstances.getPreferences().getBoolean("second_poster_notice", true);

        if (visible) {
            if (firstNotice) binding.firstPosterNotice.setVisibility(VISIBLE);

            if (secondNotice) {
                binding.secondPosterNotice.setVisibility(VISIBLE);
            } else {
                loadPosters();
            }
        } else {
            // Hiding clears both badges regardless of the stored flags.
            binding.firstPosterNotice.setVisibility(GONE);
            binding.secondPosterNotice.setVisibility(GONE);
        }
    }

    /**
     * Sets the second badge from the service's boolean answer and hides it on error; it does not
     * change the stored flags.
     */
    private void loadPosters() {
        AdvertiseService service = (AdvertiseService) a.c().a("/advertise/service/getposter").navigation();
        service.checkNewPoster(posters -> {

            if (posters) {
                binding.secondPosterNotice.setVisibility(VISIBLE);
            } else {
                binding.secondPosterNotice.setVisibility(GONE);
            }

            return null;
        }, error -> {
            binding.secondPosterNotice.setVisibility(GONE);
            return null;
        });
    }
}
