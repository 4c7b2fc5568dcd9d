/*
 * Carries the outcome of a cloud call across a Parcel: a success flag, an error code and message,
 * a cached flag, a numeric type tag and a string payload. writeToParcel and readFromParcel use one
 * fixed field order, and the payload written is whatever buildExtra returns, which subclasses
 * override to serialize their own fields. Because the shared CREATOR always rebuilds a plain
 * CloudResult, the receiver calls toTypedResult, which uses the tag to pass the raw payload to the
 * matching subclass's fromBase.
 */
package com.syteza.cloudservice.lpcs;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudResult implements Parcelable {

    public static final Parcelable.Creator<CloudResult> CREATOR = new Parcelable.Creator<CloudResult>() {
        @Override
        public CloudResult createFromParcel(Parcel source) {
            return new CloudResult(source);
        }

        @Override
        public CloudResult[] newArray(int size) {
            return new CloudResult[size];
        }
    };

    private boolean success = false;

    private String errCode = "0";

    private String errMsg = "";

    private boolean cached = false;

    /**
     * Stays -1 in the base class; each subclass constructor sets a value from 1 to 5, and any
     * value without a case in toTypedResult leaves the object as it is.
     */
    protected int resultType = -1;

    public CloudResult() {

    }

    protected CloudResult(Parcel in) {
        readFromParcel(in);
    }

    protected String buildExtra() {
        return extra;
    }

    public String getErrCode() {
        return errCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Returns the stored field, which the subclasses' fromBase methods never set, so on a typed
     * result this is null and the current payload comes from buildExtra instead.
     */
    public String getExtra() {
        return extra;
    }

    public boolean isSuccess() {
        return success;
    }

    protected String extra;

    // Converts this generic result into the subclass matching its result type.
    public CloudResult toTypedResult() {
        // A subclass instance is already typed, so repeated calls return the same object.
        if (getClass() != CloudResult.class) {
            return this;
        }
        switch (resultType) {
            case 1:
                return LongPairResult.fromBase(this);
            case 2:
                return UriCountResult.fromBase(this);
            case 3:
                return PhotoExifResult.fromBase(this);
            case 4:
                return OutdatedSizeResult.fromBase(this);
            case 5:
                return CountUriResult.fromBase(this);
        }
        return this;
    }

    public boolean isCached() {
        return cached;
    }

    public void readFromParcel(Parcel in) {
        // Must read in exactly the order writeToParcel writes: int, byte, two strings, byte,
        // string.
        resultType = in.readInt();
        success = in.readByte() != 0;
        errCode = in.readString();
        errMsg = in.readString();
        cached = in.readByte() != 0;
        extra = in.readString();
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return super.toString() + "@success:" + success
                + " errCode:" + errCode
                + " errMsg:" + errMsg
                + " isCache:" + cached
                + " extra " + buildExtra();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultType);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(errCode);
        dest.writeString(errMsg);
        dest.writeByte((byte) (cached ? 1 : 0));
        dest.writeString(buildExtra());
    }
}
