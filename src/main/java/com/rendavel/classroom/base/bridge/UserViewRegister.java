/*
 * Lets web code drive native user views and sliders through the "classroom" namespace of an
 * IWebBridge. registerBridge binds each web method name to a handler that reads the Param, calls
 * the UserViewCallback or SliderCallback installed through the setters, and answers success. When
 * the callback it needs is not set, the handler answers a "callback invalid" error with code -1.
 * Several web names are bound to callback methods with different names, so the pairing inside each
 * handler defines what that web call does. Events flow back through notifySliderClick,
 * notifyUserViewPosition and notifyUserViewClick, which reach web callbacks stored earlier by
 * onSliderClick and onUserViewEvent; reset clears all four references.
 */
package com.rendavel.classroom.base.bridge;

import com.rendavel.classroom.base.bridge.callback.SliderCallback;
import com.rendavel.classroom.base.bridge.callback.UserViewCallback;
import com.rendavel.classroom.base.model.SliderInfo;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.Handler;
import com.obvalia.log.Param;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.ContextUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * UserView Bridge
 */
public class UserViewRegister {

    /**
     * Namespace for every handler registered and every Error created here.
     */
    private final static String CLASSROOM_NAME = "classroom";

    /**
     * Native targets set by setUserViewCallback and setSliderCallback. User-view handlers check
     * only userViewCallback, and slider handlers check only sliderCallback.
     */
    private UserViewCallback userViewCallback;
    private SliderCallback sliderCallback;
    /**
     * Web callbacks kept by onSliderClick and onUserViewEvent and called again on each later
     * event. userViewEventCallback carries both position and click events.
     */
    private Callback sliderClickCallback;
    private Callback userViewEventCallback;

    public static UserViewRegister newInstance() {
        return new UserViewRegister();
    }

    /**
     * Each of the four setShow handlers reads "uid" and "show", passes them to its paired callback
     * method, and answers success; there is no native result to check. This one calls
     * setUserViewHighlight.
     */
    private boolean setShowPosterView(Param param, Callback callback) {
        if (userViewCallback != null) {
            long userId = param.getLong("uid");
            boolean show = param.getBoolean("show");
            userViewCallback.setUserViewHighlight(userId, show);
            callback.onSuccess(null);
        } else {
            Error error = new Error(CLASSROOM_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Paired with setUserViewSpeaking.
     */
    private boolean setShowVideoView(Param param, Callback callback) {
        if (userViewCallback != null) {
            long userId = param.getLong("uid");
            boolean show = param.getBoolean("show");
            userViewCallback.setUserViewSpeaking(userId, show);
            callback.onSuccess(null);
        } else {
            Error error = new Error(CLASSROOM_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Paired with setUserViewPinned.
     */
    private boolean setShowInfoView(Param param, Callback callback) {
        if (userViewCallback != null) {
            long userId = param.getLong("uid");
            boolean show = param.getBoolean("show");
            userViewCallback.setUserViewPinned(userId, show);
            callback.onSuccess(null);
        } else {
            Error error = new Error(CLASSROOM_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Paired with setUserViewVideo.
     */
    private boolean setShowUserView(Param param, Callback callback) {
        if (userViewCallback != null) {
            long userId = param.getLong("uid");
            boolean show = param.getBoolean("show");
            userViewCallback.setUserViewVideo(userId, show);
            callback.onSuccess(null);
        } else {
            Error error = new Error(CLASSROOM_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }


    /**
     * Reads a nested "position" object. When it is absent, both coordinates stay 0. When a key
     * inside it is missing, optDouble yields NaN, which is passed on as is.
     */
    private boolean setUserViewPosition(Param param, Callback callback) {
        if (userViewCallback != null) {
            long userId = param.getLong("uid");
            JSONObject jsonObject = param.toJSONObject().optJSONObject("position");
            double x = 0, y = 0;
            if (jsonObject != null) {
                x = jsonObject.optDouble("x");
                y = jsonObject.optDouble("y");
            }
            userViewCallback.moveUserView(userId, x, y);
            callback.onSuccess(null);
        } else {
            Error error = new Error(CLASSROOM_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * A null bridge registers nothing. The handlers read the fields at call time, so setters and
     * reset take effect on handlers that are already registered.
     */
    public void registerBridge(IWebBridge webBridge) {
        if (webBridge != null) {
            UserViewRegister register = this;
            webBridge.registerHandler(CLASSROOM_NAME, "setShowPosterView", (param, callback) -> register.setShowPosterView(param, callback));
            webBridge.registerHandler(CLASSROOM_NAME, "setShowVideoView", (param, callback) -> register.setShowVideoView(param, callback));
            webBridge.registerHandler(CLASSROOM_NAME, "setShowInfoView", (param, callback) -> register.setShowInfoView(param, callback));
            webBridge.registerHandler(CLASSROOM_NAME, "setShowUserView", (param, callback) -> register.setShowUserView(param, callback));
            webBridge.registerHandler(CLASSROOM_NAME, "setUserViewPosition", (param, callback) -> register.setUserViewPosition(param, callback));

            // Stores the callback without answering it, so notifyUserViewPosition and
            // notifyUserViewClick can call it repeatedly. A new registration replaces the old one.
            webBridge.registerHandler(CLASSROOM_NAME, "onUserViewEvent", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    userViewEventCallback = callback;
                    return true;
                }
            });

            // This web name is paired with setUserViewMuted and passes it "uid" and "enable".
            webBridge.registerHandler(CLASSROOM_NAME, "setEnableDragUserView", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (userViewCallback != null) {
                        long uid = param.getLong("uid");
                        boolean enable = param.getBoolean("enable");
                        userViewCallback.setUserViewMuted(uid, enable);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });
            // This web name is paired with setUserViewHandUp and passes it "uid" and "enable".
            webBridge.registerHandler(CLASSROOM_NAME, "enableUserViewDrag", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (userViewCallback != null) {
                        long uid = param.getLong("uid");
                        boolean enable = param.getBoolean("enable");
                        userViewCallback.setUserViewHandUp(uid, enable);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });

            webBridge.registerHandler(CLASSROOM_NAME, "setUserViewStyle", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (userViewCallback != null) {
                        long uid = param.getLong("uid");
                        Object borderColor = param.get("borderColor");
                        Object borderWidth = param.get("borderWidth");
                        Object cornerRadius = param.get("cornerRadius");
                        // When none of the three style keys is present, the call succeeds without
                        // touching the view; if any one is present, the missing ones take
                        // defaults. The colour then has 0xff000000 OR-ed in, which forces its
                        // alpha byte to opaque: the default 0x2c9eec becomes 0xff2c9eec, and a
                        // supplied 0x80112233 becomes 0xff112233.
                        if (borderColor == null && borderWidth == null && cornerRadius == null) {
                            callback.onSuccess(null);
                            return true;
                        }
                        //默认圆角
                        int borderColorInt = param.optInt("borderColor", 0x2c9eec) | 0xff000000;
                        // The width and radius defaults are 2 dp and 9 dp, converted to pixels for
                        // the application context.
                        int borderWidthInt = param.optInt("borderWidth", AndroidPlatformUtil.dpToPx(2.0F, ContextUtil.getContext()));
                        int cornerRadiusInt = param.optInt("cornerRadius", AndroidPlatformUtil.dpToPx(9.0F, ContextUtil.getContext()));
                        userViewCallback.setUserViewStyle(uid, new UserViewStyle(borderColorInt, borderWidthInt, cornerRadiusInt));
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });

           webBridge.registerHandler(CLASSROOM_NAME, "setDragUserViewType", new Handler() {
               @Override
               public boolean handle(Param param, Callback callback) {
                    if (userViewCallback != null) {
                        // A missing "uid" becomes -1 and a missing "isSquare" becomes false; the
                        // flag is handed to setUserViewAudio.
                        long uid = param.optLong("uid", -1L);
                        boolean isSquare = param.optBoolean("isSquare", false);
                        userViewCallback.setUserViewAudio(uid, isSquare);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                   }
                   return true;
               }
            });

            webBridge.registerHandler(CLASSROOM_NAME, "setCartoon", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (userViewCallback != null) {
                        // "uid" defaults to -1 and "scale" to 0.3 when absent; both go to
                        // setUserViewLabel together with the url.
                        long uid = param.optLong("uid", -1L);
                        String url = param.getString("url");
                        JSONObject jsonObject = param.toJSONObject();
                        double scale = jsonObject.optDouble("scale", 0.3);
                        userViewCallback.setUserViewLabel(uid, url, scale);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });

            webBridge.registerHandler(CLASSROOM_NAME, "setSlider", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (sliderCallback != null) {
                        long id = param.getLong("id");
                        String url = param.getString("url");
                        boolean visible = param.optBoolean("visible", true);
                        // The geometry fields are set only when a "location" object is present,
                        // and each missing key inside it gives 0. "visible" defaults to true.
                        SliderInfo info = new SliderInfo(id);

                        JSONObject idsJson = param.toJSONObject();
                        JSONObject locationJson = idsJson.optJSONObject("location");
                        if (locationJson != null) {
                            int width = locationJson.optInt("width");
                            int height = locationJson.optInt("height");
                            int left = locationJson.optInt("left");
                            int top = locationJson.optInt("top");
                            info.width = width;
                            info.height = height;
                            info.left = left;
                            info.top = top;
                        }
                        info.visible = visible;
                        info.url = url;
                        sliderCallback.updateSlider(id, info);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });

            // Passes the "visible" flag to setSliderEnabled for the given slider id.
            webBridge.registerHandler(CLASSROOM_NAME, "setSliderVisible", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (sliderCallback != null) {
                        long id = param.getLong("id");
                        boolean visible = param.getBoolean("visible");
                        sliderCallback.setSliderEnabled(id, visible);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });

            // Stores the callback for notifySliderClick without answering it here.
            webBridge.registerHandler(CLASSROOM_NAME, "onSliderClick", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    sliderClickCallback = callback;
                    return true;
                }
            });

            webBridge.registerHandler(CLASSROOM_NAME, "setUserViewFrame", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    if (userViewCallback != null) {
                        // The whole argument object, including "uid", is handed over as the frame.
                        JSONObject frame = param.toJSONObject();
                        long uid = param.getLong("uid");
                        userViewCallback.updateUserViewExtra(uid, frame);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });

            webBridge.registerHandler(CLASSROOM_NAME, "destroyUserView", new Handler() {
                @Override
                public boolean handle(Param param, Callback callback) {
                    // A null param answers the "callback invalid" error here rather than reaching
                    // removeUserView.
                    if (userViewCallback != null && param != null) {
                        param.toJSONObject();
                        long uid = param.getLong("uid");
                        userViewCallback.removeUserView(uid);
                        callback.onSuccess(null);
                    } else {
                        Error error = new Error(CLASSROOM_NAME, "callback invalid",
                                -1);
                        callback.onFailure(error);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sends {"id": sliderId} to the stored onSliderClick callback. With no callback stored, the
     * click is dropped.
     */
    public void notifySliderClick(long sliderId) {
        if (this.sliderClickCallback != null) {
            Param param = new Param();
            param.put("id", sliderId);
            this.sliderClickCallback.onSuccess(param);
        }
    }

    /**
     * Converts through the exact binary value of the float and rounds half up to three decimals,
     * so 0.6667f gives 0.667 and 0.5f gives 0.5.
     */
    private double toThreeDecimals(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        //四舍五入
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Coordinates are clamped into 0..1 and rounded to three decimals before {"uid",
     * "userViewPosition": {"x", "y"}} is sent. For example, x = 1.2 and y = -0.3 send x 1.0 and y
     * 0.0, and 0.12345 sends 0.123.
     */
    public void notifyUserViewPosition(long userId, float x, float y) {
        if (this.userViewEventCallback != null) {
            Param param = new Param();
            try {
                param.put("uid", userId);
                if (x < 0) {
                    x = 0;
                }
                if (x > 1) {
                    x = 1;
                }
                if (y < 0) {
                    y = 0;
                }
                if (y > 1) {
                    y = 1;
                }
                Param position = new Param();
                double nx = toThreeDecimals(x);
                double ny = toThreeDecimals(y);
                position.put("x", nx);
                position.put("y", ny);
                param.put("userViewPosition", position);
                this.userViewEventCallback.onSuccess(param);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Click events share the onUserViewEvent callback with position events and are told apart by
     * the "click" key, which is set to true.
     */
    public void notifyUserViewClick(long userId) {
        if (this.userViewEventCallback != null) {
            Param param = new Param();
            param.put("uid", userId);
            param.put("click", Boolean.TRUE);
            this.userViewEventCallback.onSuccess(param);
        }
    }

    /**
     * Until this is set, every user-view handler answers "callback invalid".
     */
    public void setUserViewCallback(UserViewCallback userViewCallback) {
        this.userViewCallback = userViewCallback;
    }

    public void setSliderCallback(SliderCallback sliderCallback) {
        this.sliderCallback = sliderCallback;
    }

    /**
     * Clears the native targets and the stored web callbacks. Handlers stay registered and answer
     * "callback invalid" until new callbacks are set, and the notify methods do nothing until the
     * web side registers again.
     */
    public void reset() {
        this.userViewCallback = null;
        this.userViewEventCallback = null;
        this.sliderCallback = null;
        this.sliderClickCallback = null;
    }
}
