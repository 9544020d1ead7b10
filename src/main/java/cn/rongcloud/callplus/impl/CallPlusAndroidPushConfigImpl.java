/*
 * Holds Android push notification settings grouped by channel family, as the Mi, HW, OPPO, Vivo,
 * FCM and HONOR fields. The nested Builder collects values through chained setters. Its build
 * passes them in fixed order to the constructor, which stores them in final fields. Getters then
 * expose them unchanged, and toString prints them all for logging.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusAndroidPushConfig;
import cn.rongcloud.callplus.api.RCCallPlusImportanceHW;
import cn.rongcloud.callplus.api.RCCallPlusImportanceHonor;
import cn.rongcloud.callplus.api.RCCallPlusVivoType;

/**
 * Every field is final and assigned only in the constructor, so a built config keeps its values.
 * The OPPO group has only a channel id, with no image URL or category.
 */
public final class CallPlusAndroidPushConfigImpl implements RCCallPlusAndroidPushConfig {
    // 通知消息设置 小米
    private final String mChannelIdMi;
    private final String mImageUrlMi;
    // 通知消息设置 华为
    private final String mChannelIdHW;
    private final String mImageUrlHW;
    /**
     * This can be null when the builder's setImportanceHW was given null, since the setter does
     * not check. toString then prints a bare null.
     */
    private final RCCallPlusImportanceHW mImportanceHW;
    private final String mCategoryHW;
    // 通知消息设置 OPPO
    private final String mChannelIdOPPO;
    // 通知消息设置 VIVO
    private final RCCallPlusVivoType mTypeVivo;
    private final String mCategoryVivo;
    // 通知消息设置 FCM
    private final String mCollapseKeyFCM;
    /**
     * This and the collapse key above are filled by the builder's setFcmImageUrl and
     * setFcmCollapseKey, whose names differ from the field names.
     */
    private final String mImageUrlFCM;
    private final String mChannelIdFCM;
    // 通知消息设置 荣耀
    private final RCCallPlusImportanceHonor mImportanceHONOR;
    /**
     * Like the Honor importance above, this stays null unless the builder's Honor setter was
     * called.
     */
    private final String mImageUrlHONOR;

    /**
     * Takes fourteen positional values, most of them Strings. Swapping two String arguments still
     * compiles and silently stores each value in the wrong field. The builder's build is the
     * caller that keeps the order right.
     */
    public CallPlusAndroidPushConfigImpl(
            String mChannelIdMi,
            String mImageUrlMi,
            String mChannelIdHW,
            String mImageUrlHW,
            RCCallPlusImportanceHW mImportanceHW,
            String mCategoryHW, String mChannelIdOPPO,
            RCCallPlusVivoType mTypeVivo,
            String mCategoryVivo,
            String mCollapseKeyFCM,
            String mImageUrlFCM,
            String mChannelIdFCM,
            RCCallPlusImportanceHonor mImportanceHONOR,
            String mImageUrlHONOR) {
        // Values are stored exactly as given, with no null or format check, so null here means the
        // setting was never supplied.
        this.mChannelIdMi = mChannelIdMi;
        this.mImageUrlMi = mImageUrlMi;
        this.mChannelIdHW = mChannelIdHW;
        this.mImageUrlHW = mImageUrlHW;
        this.mImportanceHW = mImportanceHW;
        this.mCategoryHW = mCategoryHW;
        this.mChannelIdOPPO = mChannelIdOPPO;
        this.mTypeVivo = mTypeVivo;
        this.mCategoryVivo = mCategoryVivo;
        this.mCollapseKeyFCM = mCollapseKeyFCM;
        this.mImageUrlFCM = mImageUrlFCM;
        this.mChannelIdFCM = mChannelIdFCM;
        this.mImportanceHONOR = mImportanceHONOR;
        this.mImageUrlHONOR = mImageUrlHONOR;
    }

    /**
     * Each setter overwrites its field and returns this builder, so calls chain and the last call
     * for a field wins. Calling build twice gives two separate configs with equal values.
     */
    public static class Builder extends RCCallPlusAndroidPushConfig.Builder {
        // 通知消息设置 小米
        private String channelIdMi;
        private String imageUrlMi;
        // 通知消息设置 华为
        private String channelIdHW;
        private String imageUrlHW;
        /**
         * The only builder field with a default. A config built without calling setImportanceHW
         * gets NORMAL, while every other field defaults to null.
         */
        private RCCallPlusImportanceHW importanceHW = RCCallPlusImportanceHW.NORMAL;
        private String categoryHW;
        // 通知消息设置 OPPO
        private String channelIdOPPO;
        // 通知消息设置 VIVO
        private RCCallPlusVivoType typeVivo;
        private String categoryVivo;
        // 通知消息设置 FCM
        private String collapseKeyFCM;
        private String imageUrlFCM;
        private String channelIdFCM;
        // 通知消息设置 荣耀
        private RCCallPlusImportanceHonor mImportanceHONOR;
        private String mImageUrlHONOR;

        /**
         * No setter has to be called first. Any field never set passes through to the config as
         * null, except importanceHW.
         */
        @Override
        public RCCallPlusAndroidPushConfig build() {
            // Values go in the constructor's parameter order, so adding a field needs a change
            // both here and there.
            // Each call creates a new object, so changing the builder later does not affect
            // configs already built.
            return new CallPlusAndroidPushConfigImpl(
                    channelIdMi,
                    imageUrlMi,
                    channelIdHW,
                    imageUrlHW,
                    importanceHW,
                    categoryHW,
                    channelIdOPPO,
                    typeVivo,
                    categoryVivo,
                    collapseKeyFCM,
                    imageUrlFCM,
                    channelIdFCM,
                    mImportanceHONOR,
                    mImageUrlHONOR);
        }

        /**
         * Like every setter in this builder, the value is stored without validation, so null or
         * empty strings are accepted as given.
         */
        @Override
        public RCCallPlusAndroidPushConfig.Builder setChannelIdMi(String channelIdMi) {
            this.channelIdMi = channelIdMi;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setImageUrlMi(String imageUrlMi) {
            this.imageUrlMi = imageUrlMi;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setChannelIdHW(String channelIdHW) {
            this.channelIdHW = channelIdHW;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setImageUrlHW(String imageUrlHW) {
            this.imageUrlHW = imageUrlHW;
            return this;
        }

        /**
         * Passing null here replaces the NORMAL default with null rather than keeping it.
         */
        @Override
        public RCCallPlusAndroidPushConfig.Builder setImportanceHW(RCCallPlusImportanceHW importanceHW) {
            this.importanceHW = importanceHW;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setChannelIdOPPO(String channelIdOPPO) {
            this.channelIdOPPO = channelIdOPPO;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setChannelIdFCM(String channelIdFCM) {
            this.channelIdFCM = channelIdFCM;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setTypeVivo(RCCallPlusVivoType typeVivo) {
            this.typeVivo = typeVivo;
            return this;
        }

        /**
         * Stores into collapseKeyFCM; the setter name puts Fcm first while the field puts FCM
         * last.
         */
        @Override
        public RCCallPlusAndroidPushConfig.Builder setFcmCollapseKey(String fcmCollapseKey) {
            this.collapseKeyFCM = fcmCollapseKey;
            return this;
        }

        /**
         * Stores into imageUrlFCM.
         */
        @Override
        public RCCallPlusAndroidPushConfig.Builder setFcmImageUrl(String fcmImageUrl) {
            this.imageUrlFCM = fcmImageUrl;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setCategoryHW(String categoryHW) {
            this.categoryHW = categoryHW;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setCategoryVivo(String categoryVivo) {
            this.categoryVivo = categoryVivo;
            return this;
        }

        /**
         * Stores into the builder's mImportanceHONOR, which build passes as the Honor importance.
         */
        @Override
        public RCCallPlusAndroidPushConfig.Builder setImportanceHonor(RCCallPlusImportanceHonor importanceHonor) {
            this.mImportanceHONOR = importanceHonor;
            return this;
        }

        @Override
        public RCCallPlusAndroidPushConfig.Builder setImageUrlHonor(String imageUrlHonor) {
            this.mImageUrlHONOR = imageUrlHonor;
            return this;
        }
    }

    /**
     * Each getter returns its stored value as built, which is null for any setting that was not
     * supplied.
     */
    public String getChannelIdMi() {
        return mChannelIdMi;
    }

    public String getImageUrlMi() {
        return mImageUrlMi;
    }

    public String getChannelIdHW() {
        return mChannelIdHW;
    }

    public String getImageUrlHW() {
        return mImageUrlHW;
    }

    /**
     * NORMAL when the builder was never told otherwise, or null if setImportanceHW(null) was
     * called.
     */
    public RCCallPlusImportanceHW getImportanceHW() {
        return mImportanceHW;
    }

    public String getCategoryHW() {
        return mCategoryHW;
    }

    public String getChannelIdOPPO() {
        return mChannelIdOPPO;
    }

    public RCCallPlusVivoType getTypeVivo() {
        return mTypeVivo;
    }

    public String getCategoryVivo() {
        return mCategoryVivo;
    }

    public String getCollapseKeyFCM() {
        return mCollapseKeyFCM;
    }

    public String getImageUrlFCM() {
        return mImageUrlFCM;
    }

    public String getChannelIdFCM() {
        return mChannelIdFCM;
    }

    public RCCallPlusImportanceHonor getImportanceHONOR() {
        return mImportanceHONOR;
    }

    public String getImageUrlHONOR() {
        return mImageUrlHONOR;
    }

    /**
     * String fields are printed inside single quotes and enum fields by name() without quotes. An
     * unset channel id therefore shows as mChannelIdMi='null', while an unset enum shows as
     * mTypeVivo=null.
     */
    @Override
    public String toString() {
        // Java string concatenation turns a null String into the text null. The enums get an
        // explicit null check only because they are printed through name().
        return "CallPlusAndroidPushConfig{"
                + "mChannelIdMi='"
                + mChannelIdMi
                + '\''
                + ", mImageUrlMi='"
                + mImageUrlMi
                + '\''
                + ", mChannelIdHW='"
                + mChannelIdHW
                + '\''
                + ", mImageUrlHW='"
                + mImageUrlHW
                + '\''
                + ", mImportanceHW="
                + (mImportanceHW == null ? "null" : mImportanceHW.name())
                + ", mCategoryHW='"
                + mCategoryHW
                + '\''
                + ", mChannelIdOPPO='"
                + mChannelIdOPPO
                + '\''
                + ", mTypeVivo="
                + (mTypeVivo == null ? "null" : mTypeVivo.name())
                + ", mCategoryVivo='"
                + mCategoryVivo
                + '\''
                + ", mCollapseKeyFCM='"
                + mCollapseKeyFCM
                + '\''
                + ", mImageUrlFCM='"
                + mImageUrlFCM
                + '\''
                + ", mChannelIdFCM='"
                + mChannelIdFCM
                + '\''
                + ", mImportanceHONOR="
                + (mImportanceHONOR == null ? "null" : mImportanceHONOR.name())
                + ", mImageUrlHONOR='"
                + mImageUrlHONOR
                + '\''
                + '}';
    }
}
