/*
 * Stand-in for the JVerification SDK (one-tap phone login, a sign-in service, not part of this
 * build). The authorization
 * page's settings, kept by name.
 */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    public final Map<String, Object> settings;

    private JVerifyUIConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        private Builder set(String name, Object... values) {
            settings.put(name, values.length == 1 ? values[0] : List.of(values));
            return this;
        }

        public Builder setNavColor(int color) { return set("navColor", color); }
        public Builder setAuthBGImgPath(String path) { return set("authBGImgPath", path); }
        public Builder setNavReturnBtnWidth(int width) { return set("navReturnBtnWidth", width); }
        public Builder setNavReturnBtnHeight(int height) { return set("navReturnBtnHeight", height); }
        public Builder setNavReturnBtnRightOffsetX(int x) { return set("navReturnBtnRightOffsetX", x); }
        public Builder setLogoWidth(int width) { return set("logoWidth", width); }
        public Builder setLogoHeight(int height) { return set("logoHeight", height); }
        public Builder setNumberColor(int color) { return set("numberColor", color); }
        public Builder setNumberSize(int size) { return set("numberSize", size); }
        public Builder setLogBtnText(String text) { return set("logBtnText", text); }
        public Builder setLogBtnTextColor(int color) { return set("logBtnTextColor", color); }
        public Builder setLogBtnImgPath(String path) { return set("logBtnImgPath", path); }
        public Builder setLogBtnWidth(int width) { return set("logBtnWidth", width); }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) { return set("privacyList", list); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return set("appPrivacyColor", baseColor, linkColor); }
        public Builder setUncheckedImgPath(String path) { return set("uncheckedImgPath", path); }
        public Builder setCheckedImgPath(String path) { return set("checkedImgPath", path); }
        public Builder setSloganTextColor(int color) { return set("sloganTextColor", color); }
        public Builder setLogoOffsetY(int y) { return set("logoOffsetY", y); }
        public Builder setNumFieldOffsetY(int y) { return set("numFieldOffsetY", y); }
        public Builder setSloganOffsetY(int y) { return set("sloganOffsetY", y); }
        public Builder setLogBtnOffsetY(int y) { return set("logBtnOffsetY", y); }
        public Builder setPrivacyOffsetY(int y) { return set("privacyOffsetY", y); }
        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }
        public Builder setNavHidden(boolean hidden) { return set("navHidden", hidden); }
        public Builder setNavTransparent(boolean transparent) { return set("navTransparent", transparent); }
        public Builder setNeedStartAnim(boolean need) { return set("needStartAnim", need); }
        public Builder setNeedCloseAnim(boolean need) { return set("needCloseAnim", need); }
        public Builder overridePendingTransition(int enterAnim, int exitAnim) { return set("pendingTransition", enterAnim, exitAnim); }
        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return set("dialogTheme", width, height, offsetX, offsetY, isBottom);
        }
        public Builder setLoadingView(View view, Animation animation) { return set("loadingView", view, animation); }
        /**
         * Each call replaces the entry stored under the same key, so only the last custom view is
         * kept in this stub; the real builder adds every custom view passed to it.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            return set("customView", view, finishFlag, callback);
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(settings);
        }
    }
}
