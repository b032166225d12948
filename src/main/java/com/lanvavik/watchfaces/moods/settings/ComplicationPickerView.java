/*
 * Draws a scaled preview of the watch face and lays each configurable complication over it as a
 * tappable image in the enclosing RelativeLayout. The preview square is fixed once at construction
 * from the display width, and the view's own height is that square's height. createComplications
 * rebuilds every complication image from the models and the provider info in
 * ComplicationProviderInfoStore, while updateProviderIcon rebuilds just one after its provider
 * changes. Each image carries its model as a tag, which positioning, tap handling and updates all
 * read. Taps go to the TapEventListener, which must be set before the user can tap.
 */
package com.lanvavik.watchfaces.moods.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvavik.watchfaces.common.wearable.complications.ComplicationProviderInfoStore;
import com.lanvavik.watchfaces.moods.R;

public class ComplicationPickerView extends View {

    private Bitmap mBackground;
    /**
     * Square area, in this view's coordinates, where the background is drawn; it also sets the
     * scale for placing complications.
     */
    private final RectF mPreviewTarget = new RectF();
    /**
     * Must be set before any tap, because the click listener calls it without a null check.
     */
    private TapEventListener mTapEventListener = null;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private ComplicationSettingsModel[] mComplicationSettingsModels;

    public ComplicationPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        Point displaySize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // The preview side is 75% of the display width, centred horizontally and touching the top.
        // For a 400 pixel wide display the side is 300, with left 50, right 350 and bottom 300.
        int previewSize = (int) (displaySize.x * 0.75f);
        int left = (int) ((displaySize.x - previewSize) * 0.5f);
        int top = 0;
        int right = left + previewSize;
        int bottom = previewSize;
        mPreviewTarget.set(left, top, right, bottom);

    }

    void setComplicationSettingsModels(ComplicationSettingsModel[] complicationSettingsModels) {
        mComplicationSettingsModels = complicationSettingsModels;
    }

    void setPreviewBackgroundResource(int backgroundResId) {
        mBackground = BitmapFactory.decodeResource(getResources(), backgroundResId);
    }

    void setPreviewEventListener(TapEventListener listener) {
        mTapEventListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the spec size whatever its mode, and height is always the preview side,
        // 300 in the example above.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) mPreviewTarget.height();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackground != null) {
            // A null source rectangle draws the whole bitmap, scaled to fill mPreviewTarget.
            canvas.drawBitmap(mBackground, null, mPreviewTarget, mBitmapPaint);
        }
    }

    public void createComplications(int largeImageComplicationId) {
        // The parent must be a RelativeLayout, because complication images are added to it as
        // siblings of this view.
        RelativeLayout someContainer = (RelativeLayout) getParent();
        removeComplications(someContainer);
        // Only add complications when the picker view is the container's sole child; the
        // large image complication is not shown in the preview.
        if (someContainer.getChildCount() == 1
                && mComplicationSettingsModels != null
                && mComplicationSettingsModels.length > 0) {
            // Create and add the new complications
            for (ComplicationSettingsModel model : mComplicationSettingsModels) {
                int id = model.getId();
                if (id != largeImageComplicationId) {
                    addComplication(someContainer, model, false);
                }
            }
        }
    }

    private void removeComplications(final RelativeLayout container) {

        int size = container.getChildCount();
        // Starting at last child and works backward to prevent the removal of views from offsetting
        // subsequent indices.
        for (int i = size; i >= 0; i--) {
            if (container.getChildAt(i) instanceof ImageView) {
                container.removeViewAt(i);
            }
        }
    }

    private void addComplication(final RelativeLayout container,
                                 final ComplicationSettingsModel model,
                                 final boolean animate) {
        ImageView complicationView = createComplication(model, animate);
        container.addView(complicationView);
        // The image was measured in createImageView, so laying it out at the origin gives it its
        // size; its place comes from setX and setY in positionComplication.
        complicationView.layout(0, 0,
                complicationView.getMeasuredWidth(), complicationView.getMeasuredHeight());

    }

    private ImageView createComplication(final ComplicationSettingsModel model,
                                         final boolean animate) {

        ComplicationProviderInfo providerInfo =
                ComplicationProviderInfoStore.getInstance().get(model.getId());
        // If the user has selected an app, get its icon. Otherwise, fill in the empty View.
        Drawable drawable = getProviderIcon(providerInfo);
        boolean hasIcon = drawable != null;
        // The tag and the measurement are both set inside createImageView, before setProviderIcon
        // positions the image, because positioning reads both.
        ImageView imageView = createImageView(model, hasIcon);
        setProviderIcon(imageView, drawable, animate);
        setContentDescription(imageView, providerInfo, hasIcon);
        imageView.setOnClickListener(mComplicationClickListener);

        return imageView;

    }

    private Drawable getProviderIcon(ComplicationProviderInfo providerInfo) {
        Drawable drawable = null;
        if (providerInfo != null) {
            drawable = providerInfo.providerIcon.loadDrawable(getContext());
        }
        return drawable;
    }

    private void setProviderIcon(ImageView complicationView, Drawable drawable, boolean animate) {

        complicationView.setImageDrawable(drawable);
        positionComplication(complicationView);
        // Animating needs the inflated layout to give the image a background drawable, since
        // getBackground is used without a check; the pressed state is cleared after 1000 ms.
        if (animate) {
            // Highlights the complication so it is easier for the user to find the customizable
            // complications.
            complicationView.getBackground().setState(
                    new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
            // We have to create the delay using postDelayed, otherwise the user can't see
            // the difference between the two state changes.
            complicationView.postDelayed(() ->
                            complicationView.getBackground().setState(new int[] {}),

                    1000);
        }
    }

    private void setContentDescription(final ImageView complicationView,
                                       final ComplicationProviderInfo providerInfo,
                                       final boolean hasIcon) {
        if (hasIcon) {
            complicationView.setContentDescription(getContentDescription(providerInfo));
        } else {
            complicationView.setContentDescription(getContext().getString(
                    R.string.cd_settings_complication_empty));
        }
    }

    private String getContentDescription(final ComplicationProviderInfo providerInfo) {
        // Joins appName and providerName with a space, so a null appName leaves a leading space,
        // and then formats the result into the description string.
        StringBuilder description = new StringBuilder();
        if (providerInfo.appName != null) {
            description.append(providerInfo.appName);
        }
        if (providerInfo.providerName != null) {
            description.append(" ").append(providerInfo.providerName);
        }
        return getContext().getString(R.string.cd_settings_complication,
                description.toString());
    }

    private ImageView createImageView(final ComplicationSettingsModel model,
                                      final boolean hasIcon) {

        int id = model.getId();
        int widthRes = R.dimen.settings_preview_complication_small_width;
        int layoutRes = R.layout.settings_preview_complication_small;
        // Small layout and width by default; a TYPE_LONG_TEXT provider gets the large layout and
        // width, and with no icon the empty layout is used at the small width.
        if (hasIcon) {
            ComplicationProviderInfo providerInfo =
                    ComplicationProviderInfoStore.getInstance().get(id);
            int iconType = -1;
            if (providerInfo != null) {
                iconType = providerInfo.complicationType;
            }
            if (iconType == ComplicationData.TYPE_LONG_TEXT) {
                widthRes = R.dimen.settings_preview_complication_large_width;
                layoutRes = R.layout.settings_preview_complication_large;
            }
        } else {
            layoutRes = R.layout.settings_preview_complication_empty;
        }
        // Inflated with the parent for its layout params but not attached; addComplication
        // attaches it.
        ImageView view = (ImageView) LayoutInflater.from(getContext())
                .inflate(layoutRes, (RelativeLayout) getParent(), false);
        measureView(view, widthRes);
        view.setTag(model);
        return view;

    }

    private void measureView(ImageView complicationView, int widthId) {
        int width = getResources().getDimensionPixelSize(widthId);
        int height = getResources()
                .getDimensionPixelSize(R.dimen.settings_preview_complication_height);
        // Both sides are set EXACTLY from dimension resources, so getMeasuredWidth and
        // getMeasuredHeight are valid before the view is attached.
        complicationView
                .measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private final OnClickListener mComplicationClickListener = view -> {
        // The tag set in createImageView supplies the id and the accepted types for the chooser.
        ComplicationSettingsModel model = (ComplicationSettingsModel) view.getTag();
        int id = model.getId();
        int[] idTypes = model.getIdTypes();
        mTapEventListener.onComplicationTap(id, idTypes);
    };

    private void positionComplication(final ImageView complicationView) {
        ComplicationSettingsModel settingsModel = (ComplicationSettingsModel) complicationView.getTag();
        PointF location = settingsModel.getPlacement();
        // Placements use a 480 by 480 reference face and are scaled to the preview side, with y
        // also scaled by the width because the preview is square; the image is centred on the
        // point. For POSITION_EAST (380, 240), side 300 and a 60 by 40 image: x is 237.5 and y is
        // 150, so setX gets 50 + 207.5 = 257.5 and setY gets 130.
        float largeSize = 480f;
        float x = (location.x / largeSize) * mPreviewTarget.width();
        float y = (location.y / largeSize) * mPreviewTarget.width();
        float offsetX = x - complicationView.getMeasuredWidth() * 0.5f;
        float offsetY = y - complicationView.getMeasuredHeight() * 0.5f;
        complicationView.setX(mPreviewTarget.left + offsetX);
        // No top offset is added because the preview's top is 0.
        complicationView.setY(offsetY);
    }

    public void updateProviderIcon(int complicationId, boolean animate) {
        RelativeLayout container = (RelativeLayout) getParent();
        // Only the first image with a matching id is replaced, and the loop stops there because
        // the removal shifts the indices; the new image goes to the end of the container. An id
        // with no image, such as the large image complication, changes nothing.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ImageView) {
                ComplicationSettingsModel model = (ComplicationSettingsModel) view.getTag();
                if (model.getId() == complicationId) {
                    container.removeView(view);
                    addComplication(container,
                            model,
                            animate);
                    break;
                }
            }
        }
    }

    // Interface used for when a user selects a complication to configure.
    interface TapEventListener {

        /**
         * Receives the tapped complication's id and the types listed in its model.
         */
        void onComplicationTap(int complicationId, int[] complicationTypes);
    }

}
