/*
 * Holds the display data for one lock type (title, description, help text, a serial example and
 * two int image values) and can move between Android components as a Parcelable. The parcel
 * constructor and writeToParcel form a pair: both handle the four strings first and then the two
 * ints, in the same order.
 */
package com.quavilor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LockInfo implements Parcelable{

    private String title;
    private String description;
    private String helpText;
    private String serialExample;
    private int image;
    private int serialImage;

    public LockInfo(String title, String description, String helpText, String serialExample, int image, int serialImage) {
        this.title = title;
        this.description = description;
        this.helpText = helpText;
        this.serialExample = serialExample;
        this.image = image;
        this.serialImage = serialImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getSerialImage() {
        return serialImage;
    }

    public String getHelpText() {
        return helpText;
    }

    /*
     *  Start of Parcelable implementation.
     */
    protected LockInfo(Parcel in) {
        // Reads must follow writeToParcel field for field. Swapping two string reads would put,
        // for example, the help text into description. A string/int mismatch would shift every
        // read that follows.
        title = in.readString();
        description = in.readString();
        helpText = in.readString();
        serialExample = in.readString();
        image = in.readInt();
        serialImage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(helpText);
        dest.writeString(serialExample);
        dest.writeInt(image);
        dest.writeInt(serialImage);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild single objects and
     * arrays when unparcelling.
     */
    public static final Creator<LockInfo> CREATOR = new Creator<LockInfo>() {
        @Override
        public LockInfo createFromParcel(Parcel in) {
            return new LockInfo(in);
        }

        @Override
        public LockInfo[] newArray(int size) {
            return new LockInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because writeToParcel writes no file descriptors.
        return 0;
    }

}
