/*
 * Builds, once per instance, a horizontal card showing an app's icon, title, description, tags or
 * star score and an optional progress row, using the data that AppInfo2.fromAdInfo extracts from
 * the ad. Callers fill a Builder, pass it to the constructor, then call buildView, which caches
 * the layout in container and the app data in appInfo; later calls return the same view. Click
 * listeners are attached only when both callback and appInfo are present. Each click first records
 * a tracking event built by buildTrackParams, then passes the ad and app data to the owner's click
 * handler with a source of "icon" or "card".
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用信息卡片组件
 * 负责：根据 AppInfo2 动态生成应用信息卡片 UI
 */

public final class AppInfoCardComponent {

    @NonNull
    public final Context context;

    @NonNull
    public final AdInfo adInfo;
    /**
     * Used only for tracking: buildTrackParams adds it as "ad_id" when it is non-empty.
     */
    public final String adId;
    /**
     * When null, bindClickListeners attaches no listeners, so the card is not clickable; the click
     * methods expect an AppInfoCardCallback here.
     */
    @Nullable
    public final Callback callback;
    /**
     * Its presence alone decides whether buildView adds the progress row; none of its contents are
     * read here.
     */
    @Nullable
    public final AdExtra extra;

    /**
     * Null until the first buildView call, then holds the view that every later call returns.
     */
    @Nullable
    public LinearLayout container;
    /**
     * Set by buildView; stays null if the ad yields no app data, which also disables click binding
     * and the app fields in tracking.
     */
    @Nullable
    public AppInfo2 appInfo;

    /**
     * 点击回调接口
     */
    public interface Callback {
    }

    /**
     * Builder 模式创建组件
     */
    public static final class Builder {

        @NonNull
        public final Context context;
        @NonNull
        public final AdInfo adInfo;
        /**
         * Optional fields are assigned directly on the Builder before it is passed to the
         * component's constructor.
         */
        @Nullable
        public String adId;
        @Nullable
        public Callback callback;
        @Nullable
        public AdExtra extra;

        /**
         * 必需字段
         *
         * @param context 上下文
         * @param adInfo  广告信息
         */
        public Builder(@NonNull Context context, @NonNull AdInfo adInfo) {
            this.context = context;
            this.adInfo = adInfo;
        }
    }

    /**
     * 构造函数
     *
     * @param builder Builder 实例
     */
    public AppInfoCardComponent(@NonNull Builder builder) {
        // Values are copied once, so changing the Builder after construction does not affect this
        // component.
        this.context = builder.context;
        this.adInfo = builder.adInfo;
        this.callback = builder.callback;
        this.adId = builder.adId;
        this.extra = builder.extra;
    }

    /**
     * 构建应用信息卡片 UI
     * 懒加载模式
     *
     * @return 应用信息卡片容器视图
     */
    @NonNull
    public LinearLayout buildView() {
        // The whole tree is built only on the first call; a hidden empty layout from a failed
        // extraction is cached too, so AppInfo2.fromAdInfo is not retried.
        if (container == null) {
            // 从广告信息中提取应用信息，保存为成员变量
            appInfo = AppInfo2.fromAdInfo(adInfo);
            // A GONE container lets callers add the result to a layout unconditionally without
            // taking up space.
            if (appInfo == null) {
                // 如果 appInfo 为 null，创建一个空的隐藏布局，表示无需展示信息卡片
                container = new LinearLayout(context);
                container.setVisibility(View.GONE);

            } else {

                // 创建卡片容器
                LinearLayout cardContainer = new LinearLayout(context);
                cardContainer.setOrientation(LinearLayout.HORIZONTAL);
                cardContainer.setGravity(Gravity.CENTER_VERTICAL);
                // A generated id gives the card a unique id within the view hierarchy.
                cardContainer.setId(View.generateViewId());

                // 设置内边距 12dp
                int padding = DensityUtils.dpToPx(12);
                cardContainer.setPadding(padding, padding, padding, padding);

                // 设置卡片背景（圆角 18 + 线性渐变）
                GradientDrawable gradient = new GradientDrawable();
                gradient.setShape(GradientDrawable.RECTANGLE);
                gradient.setCornerRadius(DensityUtils.dpToPx(18));
                // Both stops are white with high alpha, slightly more opaque at the bottom than at
                // the top (0xEB versus 0xF2).
                gradient.setColors(new int[]{
                        0xEBFFFFFF,
                        0xF2FFFFFF
                });
                gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                cardContainer.setBackground(gradient);

                // 设置卡片尺寸：宽度 335dp，高度 WRAP_CONTENT
                int cardWidth = DensityUtils.dpToPx(335);
                // The width is fixed at 335dp; after 12dp padding on each side, the 64dp icon and
                // the 10dp spacer, the text column gets 335 - 24 - 64 - 10 = 237dp.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                cardContainer.setLayoutParams(cardParams);

                // 创建icon区域（使用TapAdAppIconView组件）
                TapAdAppIconView tapAdAppIconView = new TapAdAppIconView(context, null);
                // The layout params use the pixel value, while setIconSize receives the dp figure
                // 64 itself.
                int iconSize = DensityUtils.dpToPx(64);
                tapAdAppIconView.setIconSize(64);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

                tapAdAppIconView.setLayoutParams(iconParams);

                // If binding the ad throws, the error is logged and the icon falls back to
                // appInfo.iconUrl, provided that URL is non-empty and the inner icon view exists.
                try {
                    tapAdAppIconView.bindAdInfo(adInfo);
                } catch (Exception e) {
                    TapADLogger.e("AppInfoCardComponent: Failed to load icon", e);
                    if (appInfo != null && !TextUtils.isEmpty(appInfo.iconUrl) && tapAdAppIconView.getAppIconView() != null) {
                        tapAdAppIconView.getAppIconView().setIconUrl(appInfo.iconUrl);
                    }
                }
                cardContainer.addView(tapAdAppIconView);

                // 添加间距
                View iconSpace = new View(context);
                // A 10dp wide, zero-height view serves only as horizontal spacing between the icon
                // and the text column.
                LinearLayout.LayoutParams iconSpaceParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(10), 0);
                iconSpace.setLayoutParams(iconSpaceParams);
                cardContainer.addView(iconSpace);

                // 创建文本区域（标题 + 描述）
                LinearLayout textContainer = new LinearLayout(context);
                textContainer.setOrientation(LinearLayout.VERTICAL);
                // A width of 0 with weight 1 makes the text column fill whatever width remains in
                // the card after the icon and the spacer.
                LinearLayout.LayoutParams textContainerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textContainer.setLayoutParams(textContainerParams);

                // 创建标题
                TextView titleView = new TextView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setTextColor(Color.parseColor("#333333"));
                titleView.setTypeface(null, android.graphics.Typeface.BOLD);
                // Long titles are cut to one line and end in an ellipsis instead of growing the
                // card.
                titleView.setSingleLine(true);
                titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(titleParams);
                titleView.setText(appInfo.title);
                textContainer.addView(titleView);

                // 添加标题与描述文本的间距
                View descriptionTopSpace = new View(context);
                LinearLayout.LayoutParams descriptionTopSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(4));
                descriptionTopSpace.setLayoutParams(descriptionTopSpaceParams);
                textContainer.addView(descriptionTopSpace);

                // 创建描述
                TextView descriptionView = new TextView(context);
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                descriptionView.setTextColor(Color.parseColor("#999999"));
                // The description starts as a single line; the block near the end of buildView may
                // switch it to two lines.
                descriptionView.setSingleLine();
                descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                descriptionView.setAlpha(0.7f);
                LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                descriptionView.setLayoutParams(descriptionParams);
                // An empty or null description hides the view, so its preceding 4dp spacer remains
                // as the only gap.
                if (!TextUtils.isEmpty(appInfo.description)) {
                    descriptionView.setText(appInfo.description);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                textContainer.addView(descriptionView);

                // 添加描述与标签之间的间距
                View iconDescriptionSpace = new View(context);
                LinearLayout.LayoutParams iconDescriptionSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(4));
                iconDescriptionSpace.setLayoutParams(iconDescriptionSpaceParams);
                textContainer.addView(iconDescriptionSpace);

                // 创建标签容器
                LinearLayout tagsContainer = new LinearLayout(context);
                tagsContainer.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams tagsContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tagsContainer.setLayoutParams(tagsContainerParams);

                List<String> appTags = appInfo.tags;
                // The tags are copied before use, so the card works on its own list rather than on
                // appInfo.tags.
                List<String> validTags = appTags != null ? new ArrayList<>(appTags) : null;

                tagsContainer.removeAllViews();
                if (validTags != null && !validTags.isEmpty()) {
                    tagsContainer.setVisibility(View.VISIBLE);
                    // At most three tags are shown; with five tags, maxTags is 3 and indices 0 to
                    // 2 are used.
                    int maxTags = Math.min(validTags.size(), 3);
                    for (int i = 0; i < maxTags; i++) {
                        String tag = validTags.get(i);
                        // Empty tag strings produce no view, but they still count toward the limit
                        // of three.
                        if (!TextUtils.isEmpty(tag)) {
                            TextView tagView = new TextView(context);

                            tagView.setText(tag);
                            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                            tagView.setTextColor(0xFFFF9500);
                            tagView.setSingleLine(true);
                            tagView.setGravity(Gravity.CENTER);

                            GradientDrawable backgroundDrawable = new GradientDrawable();
                            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                            backgroundDrawable.setCornerRadius(DensityUtils.dpToPx(3));
                            // The background uses the same orange as the tag text at low alpha
                            // (0x1A), which gives a tinted chip.
                            backgroundDrawable.setColor(0x1AFF9500);
                            tagView.setBackground(backgroundDrawable);
                            int horizontalPadding = DensityUtils.dpToPx(4);
                            int verticalPadding = DensityUtils.dpToPx(2);
                            tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tagView.setLayoutParams(tagParams);
                            tagsContainer.addView(tagView);

                            // 在标签之间增加间距
                            if (i < maxTags - 1) {
                                // The 8dp spacer follows every index except the last, so three
                                // tags give tag, spacer, tag, spacer, tag.
                                View tagSpacer = new View(context);
                                LinearLayout.LayoutParams tagSpacerParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(8), LinearLayout.LayoutParams.MATCH_PARENT);
                                tagSpacer.setLayoutParams(tagSpacerParams);
                                tagsContainer.addView(tagSpacer);
                            }
                        }
                    }
                } else {
                    tagsContainer.setVisibility(View.GONE);
                }
                textContainer.addView(tagsContainer);


                // 创建星级评分视图
                ScoreView scoreView = new ScoreView(context);
                // This tests the list, not the strings in it, so a list made up only of empty tags
                // still hides the score.
                boolean hasValidTags = validTags != null && !validTags.isEmpty();
                if (hasValidTags) {
                    // 有标签时隐藏星级评分view
                    scoreView.setVisibility(View.GONE);
                } else {
                    // The score is shown only when there are no tags, so tags and stars never
                    // appear together.
                    float score = appInfo.score;
                    scoreView.setScore(score);
                }
                textContainer.addView(scoreView);

                // 有 extra 时添加进度条
                if (extra != null) {
                    // 创建进度条容器（包含进度条和百分比文本，作为一个整体）
                    View topSpace = new View(context);
                    // The whole progress row, including this 4dp gap, exists only when extra is
                    // non-null.
                    LinearLayout.LayoutParams topSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(4));
                    topSpace.setLayoutParams(topSpaceParams);
                    textContainer.addView(topSpace);

                    // 创建进度条和百分比文本的容器
                    FrameLayout progressContainer = new FrameLayout(context);
                    int progressContainerHeight = DensityUtils.dpToPx(14);
                    LinearLayout.LayoutParams progressContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressContainerHeight);
                    progressContainer.setLayoutParams(progressContainerParams);
                    // The row starts hidden, with a zero-width bar and the text "0%", so something
                    // outside buildView must show it and update it.
                    progressContainer.setVisibility(View.GONE);

                    // 进度条背景
                    View progressBackground = new View(context);
                    int progressHeight = DensityUtils.dpToPx(4);
                    FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressHeight);
                    bgParams.gravity = Gravity.CENTER_VERTICAL;
                    progressBackground.setLayoutParams(bgParams);
                    GradientDrawable bgDrawable = new GradientDrawable();
                    bgDrawable.setShape(GradientDrawable.RECTANGLE);
                    bgDrawable.setCornerRadius(DensityUtils.dpToPx(2));
                    bgDrawable.setColor(0x1A000000);
                    progressBackground.setBackground(bgDrawable);
                    progressContainer.addView(progressBackground);

                    // 进度条
                    View progressBar = new View(context);
                    // The bar has width 0 and gravity START, so it sits over the left end of the
                    // 4dp track and grows to the right as its width is set.
                    FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(0, DensityUtils.dpToPx(4));
                    progressParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    progressBar.setLayoutParams(progressParams);
                    GradientDrawable progressDrawable = new GradientDrawable();
                    progressDrawable.setShape(GradientDrawable.RECTANGLE);
                    progressDrawable.setCornerRadius(DensityUtils.dpToPx(2));
                    progressDrawable.setColor(0xFF3D7EFF);
                    progressBar.setBackground(progressDrawable);
                    progressContainer.addView(progressBar);

                    // 百分比文本
                    TextView progressText = new TextView(context);
                    FrameLayout.LayoutParams percentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The percentage label is overlaid at the right end of the same 14dp frame,
                    // vertically centred over the track.
                    percentParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                    progressText.setLayoutParams(percentParams);
                    progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    progressText.setTextColor(0xFF666666);
                    progressText.setText("0%");
                    progressContainer.addView(progressText);

                    textContainer.addView(progressContainer);

                }

                // 根据是否显示评分或标签来设置maxLines
                float score = appInfo.score;
                // With tags or a positive score the description keeps one line; with neither, for
                // example no tags and score 0, single-line mode is turned off first, because
                // setMaxLines(2) alone would leave the text on one line, and two lines are
                // allowed.
                boolean hasScore = score > 0.0f;
                if (hasValidTags || hasScore) {
                    // 如果有标签或评分，设置最多一行
                    descriptionView.setMaxLines(1);
                } else {
                    // 如果没有标签和评分，设置最多两行
                    descriptionView.setSingleLine(false);
                    descriptionView.setMaxLines(2);
                }

                cardContainer.addView(textContainer);

                // 设置点击事件
                bindClickListeners(cardContainer);

                // 赋值给成员变量
                container = cardContainer;
            }
        }

        return container;
    }

    /**
     * 为卡片容器绑定点击监听器
     *
     * @param cardContainer 卡片容器视图
     */
    public final void bindClickListeners(@NonNull LinearLayout cardContainer) {
        // Both checks are needed: the handlers pass appInfo on and cast callback, so without
        // either no listener is set.
        if (callback != null && appInfo != null) {
            cardContainer.setOnClickListener(this::onCardClick);

            // 绑定icon视图的点击事件
            if (cardContainer.getChildCount() > 0 && cardContainer.getChildAt(0) instanceof TapAdAppIconView) {
                // Child 0 is the icon view because buildView adds it first; the icon's own
                // listener handles taps on it, so those are reported as "icon" rather than "card".
                cardContainer.getChildAt(0).setOnClickListener(this::onIconClick);
            }
        }
    }


    /**
     * 处理图标点击事件
     *
     * @param v 图标视图
     */
    private void onIconClick(View v) {
        try {
            // The tracking step runs before the handler lookup, so the event is recorded even when
            // no Activity or handler is found.
            HashMap<String, Object> params = buildTrackParams("icon_click");
            EventTracker.getInstance().trackEvent("c940e547", params);
            // 回调实现持有宿主，由宿主的上下文找到 Activity 并交给其点击处理器
            AppInfoCardCallback cardCallback = (AppInfoCardCallback) callback;
            // The Activity comes from the owner's context, not from this component's context, and
            // the handler is called only if both it and the Activity are non-null.
            Activity activity = ActivityUtils.findActivity(cardCallback.owner.context);
            if (activity != null) {
                AppInfoClickHandler clickHandler = cardCallback.owner.clickHandler;
                if (clickHandler != null) {
                    clickHandler.onAppInfoClick(activity, adInfo, appInfo, "icon");
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the tap is dropped, including one from the cast when
            // callback is not an AppInfoCardCallback.
            TapADLogger.e("AppInfoCardComponent: Failed to handle icon click", e);
        }
    }

    /**
     * 处理卡片点击事件
     *
     * @param v 卡片视图
     */
    private void onCardClick(View v) {
        try {
            // This mirrors onIconClick with its own event id and action "click", and passes "card"
            // as the source.
            HashMap<String, Object> params = buildTrackParams("click");
            EventTracker.getInstance().trackEvent("c02e23fa", params);
            AppInfoCardCallback cardCallback = (AppInfoCardCallback) callback;
            Activity activity = ActivityUtils.findActivity(cardCallback.owner.context);
            if (activity != null) {
                AppInfoClickHandler clickHandler = cardCallback.owner.clickHandler;
                if (clickHandler != null) {
                    clickHandler.onAppInfoClick(activity, adInfo, appInfo, "card");
                }
            }
        } catch (Exception e) {
            TapADLogger.e("AppInfoCardComponent: Failed to handle card click", e);
        }
    }

    /**
     * 构建追踪参数
     *
     * @param action 动作类型
     * @return 追踪参数 Map
     */
    @NonNull
    public final HashMap<String, Object> buildTrackParams(@NonNull String action) {
        // "action" and "timestamp" are always present; the other keys depend on appInfo and adId.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);

        if (appInfo != null) {
            // The title is put even when it is null, since HashMap accepts null values; app_id is
            // added only when non-empty.
            params.put("app_title", appInfo.title);
            if (!TextUtils.isEmpty(appInfo.appId)) {
                params.put("app_id", appInfo.appId);
            }

            ArrayList<String> tags = appInfo.tags;
            // The tags are joined with commas, for example ["RPG", "Casual"] becomes "RPG,Casual";
            // an empty or null list adds no "tags" key.
            ArrayList<String> appTags = tags != null ? new ArrayList<>(tags) : null;
            if (appTags != null && !appTags.isEmpty()) {
                params.put("tags", TextUtils.join(",", appTags));
            }
        }

        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }

        // The timestamp is wall-clock milliseconds taken when the params are built, that is, at
        // click time.
        params.put("timestamp", System.currentTimeMillis());

        return params;
    }


}
