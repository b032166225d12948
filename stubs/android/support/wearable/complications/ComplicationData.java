/*
 * Stand-in for the Wearable Support Library's complication data (see
 * android.support.wearable.watchface.WatchFaceService): what the host sends a face for one slot.
 * The host builds one with {@link Builder}.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_LARGE_IMAGE = 8;
    public static final int TYPE_NO_PERMISSION = 9;
    public static final int TYPE_NO_DATA = 10;

    public static final int IMAGE_STYLE_PHOTO = 1;
    public static final int IMAGE_STYLE_ICON = 2;

    private final Builder mFields;

    private ComplicationData(Builder builder) {
        mFields = builder;
    }

    public int getType() {
        return mFields.mType;
    }

    /** Active from the start time up to and including the end time. */
    public boolean isActive(long currentTimeMillis) {
        return currentTimeMillis >= mFields.mStartTime && currentTimeMillis <= mFields.mEndTime;
    }

    public ComplicationText getShortText() {
        return mFields.mShortText;
    }

    public ComplicationText getShortTitle() {
        return mFields.mShortTitle;
    }

    public ComplicationText getLongText() {
        return mFields.mLongText;
    }

    public ComplicationText getLongTitle() {
        return mFields.mLongTitle;
    }

    public Icon getIcon() {
        return mFields.mIcon;
    }

    public Icon getBurnInProtectionIcon() {
        return mFields.mBurnInProtectionIcon;
    }

    public Icon getSmallImage() {
        return mFields.mSmallImage;
    }

    public int getImageStyle() {
        return mFields.mImageStyle;
    }

    public Icon getLargeImage() {
        return mFields.mLargeImage;
    }

    public float getValue() {
        return mFields.mValue;
    }

    public float getMinValue() {
        return mFields.mMinValue;
    }

    public float getMaxValue() {
        return mFields.mMaxValue;
    }

    public PendingIntent getTapAction() {
        return mFields.mTapAction;
    }

    public static final class Builder {
        private final int mType;
        private ComplicationText mShortText;
        private ComplicationText mShortTitle;
        private ComplicationText mLongText;
        private ComplicationText mLongTitle;
        private Icon mIcon;
        private Icon mBurnInProtectionIcon;
        private Icon mSmallImage;
        /**
         * Fixed at IMAGE_STYLE_PHOTO with no setter in this stub, unlike the library's Builder,
         * which has setImageStyle.
         */
        private final int mImageStyle = IMAGE_STYLE_PHOTO;
        private Icon mLargeImage;
        private float mValue;
        private float mMinValue;
        private float mMaxValue;
        private PendingIntent mTapAction;
        /**
         * Fixed at 0 with no setter in this stub, unlike the library's Builder, which has
         * setStartTime, so isActive here only depends on the end time for any non-negative time.
         */
        private final long mStartTime = 0;
        private long mEndTime = Long.MAX_VALUE;

        public Builder(int type) {
            mType = type;
        }

        public Builder setShortText(ComplicationText shortText) {
            mShortText = shortText;
            return this;
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            mShortTitle = shortTitle;
            return this;
        }

        public Builder setLongText(ComplicationText longText) {
            mLongText = longText;
            return this;
        }

        public Builder setLongTitle(ComplicationText longTitle) {
            mLongTitle = longTitle;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mIcon = icon;
            return this;
        }

        public Builder setBurnInProtectionIcon(Icon burnInProtectionIcon) {
            mBurnInProtectionIcon = burnInProtectionIcon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mSmallImage = smallImage;
            return this;
        }

        public Builder setLargeImage(Icon largeImage) {
            mLargeImage = largeImage;
            return this;
        }

        public Builder setValue(float value) {
            mValue = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            mMinValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            mMaxValue = maxValue;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        public Builder setEndTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        /**
         * Builds whatever was set, with no check in this stub, unlike the library, whose build()
         * throws IllegalStateException when a field the type requires is missing.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
