/*
 * Static helpers that place and shape a draggable user video view inside a drag area, converting
 * between pixel positions and fractions of that area. DragContext carries the state several
 * methods share: the area, per-user scale and square maps, and a fallback square flag. A finished
 * drag is reported to the web bridge and the user view register as x and y rates. Incoming rates
 * are turned back into a square location centred on the point, and JSON location info sets layout
 * params on both the user view and the drag view. The rate pair (0, 0) stands for the view's
 * original location.
 */
package com.rendavel.classroom.newroom.controller;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.rendavel.classroom.base.bridge.UserViewRegister;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.model.DragAreaInfo;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.userview.base.ClassroomUserViewAnimationUtil;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewRoomDragUserViewController {

    /**
     * scaleMap and squareMap are keyed by user id. squareState is the fallback used when a user
     * has no squareMap entry, and it is also where applySquareState writes for a non-positive user
     * id.
     */
    public static final class DragContext {
        public final Context context;
        public final DragAreaInfo areaInfo;
        public final float defaultScale;
        public final Map<Long, Float> scaleMap;
        public final Map<Long, Boolean> squareMap;
        public final DragSquareState squareState;

        public DragContext(Context context, DragAreaInfo areaInfo, float defaultScale, Map<Long, Float> scaleMap, Map<Long, Boolean> squareMap, DragSquareState squareState) {
            this.context = context;
            this.areaInfo = areaInfo;
            this.defaultScale = defaultScale;
            this.scaleMap = scaleMap;
            this.squareMap = squareMap;
            this.squareState = squareState;
        }
    }

    /**
     * Holds one square-or-round flag that several controller methods read and overwrite.
     */
    public interface DragSquareState {
        void setSquare(boolean value);

        boolean get();
    }

    /**
     * Acts only in the parent build. It sends the rates (0, 0), the same pair that
     * updateScaledLocation treats as a request to restore the original location.
     */
    public static void resetUserViewLocation(
            MemberInfo memberInfo,
            WebBridgeRegister bridgeRegister,
            UserViewRegister userViewRegister
    ) {
        if (!BaseApp.isParentBuild() || memberInfo == null) {
            return;
        }

        if (bridgeRegister != null) {
            bridgeRegister.notifyUserViewMoved(memberInfo.getUserId(), false, 0.0f, 0.0f);
        }
        if (userViewRegister != null) {
            userViewRegister.notifyUserViewPosition(memberInfo.getUserId(), 0.0f, 0.0f);
        }
    }

    private static FrameLayout.LayoutParams buildLayoutParams(int width, int height, int left, int top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /**
     * Falls back to defaultScale when the user has no entry in scaleMap.
     */
    private static float getUserViewScale(long userId, DragContext dragContext) {
        Float scale = dragContext.scaleMap.get(userId);
        return scale == null ? dragContext.defaultScale : scale;
    }

    /**
     * Converts the drop point into fractions of the drag area. The 1f factor forces float
     * division. For example, with area left 100 and width 400, a drop at x 300 gives (300 - 100) /
     * 400 = 0.5.
     */
    public static void onUserViewDragged(
            long userId,
            Point currentPosition,
            DragAreaInfo areaInfo,
            WebBridgeRegister bridgeRegister,
            UserViewRegister userViewRegister,
            ClassRoomUserView userView
    ) {
        float xRate = 1f * (currentPosition.x - areaInfo.left) / areaInfo.width;
        float yRate = 1f * (currentPosition.y - areaInfo.top) / areaInfo.height;
        float normalizedXRate = xRate;
        // keep a drop at the top-left corner from being read as the (0, 0) origin location
        if (normalizedXRate < 0.002f && yRate < 0.002f) {
            // A drop left of or above the area gives negative rates, which also pass this test. In
            // that case only x is lifted to 0.002 and y keeps its computed value.
            normalizedXRate = 0.002f;
        }
        if (bridgeRegister != null) {
            bridgeRegister.notifyUserViewMoved(userId, false, normalizedXRate, yRate);
        }
        if (userViewRegister != null) {
            userViewRegister.notifyUserViewPosition(userId, normalizedXRate, yRate);
        }
        // Clears the interceptor that placeUserViewAt installs in the parent build, so the user
        // view handles its own events again.
        if (userView != null) {
            userView.setEventInterceptor(null);
        }
    }

    /**
     * Uses 10 px when there is no user view. Otherwise the style's borderRadius is converted from
     * dp to px.
     */
    private static int getBorderRadius(Context context, ClassRoomUserView userView) {
        if (userView == null) {
            return 10;
        }
        return AndroidPlatformUtil.dpToPx(userView.getUserViewStyle().borderRadius, context);
    }

    /**
     * A positive user id records the shape per user. Any other id overwrites the shared fallback
     * flag. The corner is changed only when the drag view holds video: a square gets the style
     * radius, and a round view gets half the width, so a width of 200 gives radius 100, which is a
     * full circle.
     */
    public static void applySquareState(
            long userId,
            boolean isSquare,
            DragContext dragContext,
            ClassRoomDragView dragView,
            ClassRoomUserView userView
    ) {
        if (userId > 0) {
            dragContext.squareMap.put(userId, isSquare);
        } else {
            dragContext.squareState.setSquare(isSquare);
        }
        if (dragView != null && dragView.hasVideoView()) {
            int radius = isSquare ? getBorderRadius(dragContext.context, userView) : (dragView.getWidth() / 2);
            dragView.applyCornerSize(radius);
        }
    }

    public static void setViewDraggable(ClassRoomDragView dragView, boolean draggable) {
        if (dragView != null) {
            dragView.setDraggable(draggable);
        }
    }

    /**
     * Missing width, height, left or top keys become 0 through optInt. With an "animation" object
     * the animator moves the user view; otherwise the user view jumps straight to the new params.
     * The drag view always gets the final params at once.
     */
    public static void applyLocationInfo(
            JSONObject locationInfo,
            ClassRoomUserView userView,
            ClassRoomDragView dragView
    ) {
        if (locationInfo == null) {
            return;
        }
        JSONObject location = locationInfo.optJSONObject("location");
        if (location == null) {
            return;
        }
        JSONObject animation = locationInfo.optJSONObject("animation");
        int width = location.optInt("width");
        int height = location.optInt("height");
        int left = location.optInt("left");
        int top = location.optInt("top");
        if (userView != null) {
            if (animation != null) {
                ClassroomUserViewAnimationUtil.INSTANCE.startAnimator(userView, location, animation);
            } else {
                userView.setLayoutParams(buildLayoutParams(width, height, left, top));
            }
            String type = locationInfo.optString("type");
            // The view is square for every type except exactly "circle", including a missing or
            // empty type.
            userView.setUserViewSquare(TextUtils.isEmpty(type) || !TextUtils.equals("circle", type));
        }
        if (dragView != null) {
            dragView.setLayoutParams(buildLayoutParams(width, height, left, top));
        }
    }

    /**
     * Rates are fractions of the drag area. Exactly (0, 0) restores the original square layout.
     * Any other pair gives a square of side area width × scale, centred on the point. For example,
     * with an area at 0,0 of size 400×300, scale 0.25 and rates 0.5/0.5: the side is 100, left =
     * 200 - 50 = 150 and top = 150 - 50 = 100, with corner radius 50.
     */
    public static void updateScaledLocation(
            long userId,
            double xRate,
            double yRate,
            DragContext dragContext,
            ClassRoomUserView userView,
            ClassRoomDragView dragView
    ) {
        if (userView == null) {
            return;
        }
        if (0.0 == xRate && 0.0 == yRate) {
            userView.setUserViewSquare(true);
            userView.restoreOriginLocation();
            if (dragView != null) {
                dragView.restoreLayout();
            }
            return;
        }
        try {
            float scale = getUserViewScale(userId, dragContext);
            DragAreaInfo areaInfo = dragContext.areaInfo;
            int videoSize = (int) (areaInfo.width * scale);
            int left = (int) ((xRate * areaInfo.width) + areaInfo.left - (videoSize / 2.0));
            int top = (int) ((yRate * areaInfo.height) + areaInfo.top - (videoSize / 2.0));
            JSONObject location = new JSONObject();
            location.put("width", videoSize);
            location.put("height", videoSize);
            location.put("left", left);
            location.put("top", top);
            userView.updateLocationInfoScale(location, new UserViewStyle(0, 0, videoSize / 2));
            Boolean isSquare = dragContext.squareMap.get(userId);
            // Uses the per-user shape if one was recorded, otherwise the shared fallback flag.
            boolean squareState = isSquare == null ? dragContext.squareState.get() : isSquare;
            userView.setUserViewSquare(squareState);
        } catch (JSONException exception) {
        }
    }

    public static void applyUserViewStyle(ClassRoomUserView userView, UserViewStyle style) {
        if (userView != null) {
            userView.setUserViewStyle(style);
        }
    }

    /**
     * Width and height come from NewClassRoomHelper for this user's scale. The user's recorded
     * shape is copied into the shared flag, overwriting it, before that flag picks the corner
     * radius. The top margin keeps the centre point half a width above the bottom edge. For
     * example, with width 100, height 140 and centre (300, 400): left = 250 and top = 400 - 90 =
     * 310, so the bottom 100×100 square spans 350–450 around y 400.
     */
    public static void placeUserViewAt(
            MemberInfo memberInfo,
            int centerX,
            int centerY,
            DragContext dragContext,
            ClassRoomDragView dragView,
            ClassRoomUserView userView
    ) {
        if (memberInfo == null || dragView == null || userView == null) {
            return;
        }
        float scale = getUserViewScale(memberInfo.getUserId(), dragContext);
        int width = NewClassRoomHelper.calcDragWidth(dragContext.areaInfo, scale);
        int height = NewClassRoomHelper.calcDragOffset(dragContext.context, dragContext.areaInfo, scale);
        Boolean isSquare = dragContext.squareMap.get(memberInfo.getUserId());
        dragContext.squareState.setSquare(isSquare == null ? dragContext.squareState.get() : isSquare);
        int borderRadius = dragContext.squareState.get() ? AndroidPlatformUtil.dpToPx(userView.getUserViewStyle().borderRadius, dragContext.context) : (width >> 1);
        dragView.applyCornerSize(borderRadius);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        int half = width / 2;
        params.leftMargin = centerX - half;
        params.topMargin = centerY - (height - half);
        dragView.setLayoutParams(params);

        // In the parent build the user view's events are routed to the drag view.
        // onUserViewDragged removes this routing again.
        if (BaseApp.isParentBuild()) {
            userView.setEventInterceptor(dragView);
        }
    }
}
