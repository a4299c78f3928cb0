/*
 * Carries a photo between activities as a Parcelable: only id and path go into the parcel, and the
 * parcel constructor rebuilds mediaId and filePath from them through the main constructor.
 */
package dallavan.com.lib_gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo: its MediaStore id and its file path. Callers read the id as id or mediaId and
 * the path as path or filePath, so both pairs are always set together.
 */
public class PhotoModel implements Parcelable {

    public final long id;
    public final long mediaId;
    public final String path;
    public final String filePath;

    public PhotoModel(long id, String path) {
        this.id = id;
        this.mediaId = id;
        this.path = path;
        this.filePath = path;
    }

    protected PhotoModel(Parcel in) {
        // Reads in the order that writeToParcel writes, long then string, so the two methods must
        // change together.
        this(in.readLong(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
}
