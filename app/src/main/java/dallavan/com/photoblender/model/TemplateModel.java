/*
 * Holds one entry of the template index, with its SVG loaded lazily and cached in the instance. It
 * is Parcelable: writeToParcel writes the fields and the SVG in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package dallavan.com.photoblender.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lib.collageview.helpers.svg.SVGItem;

import dallavan.com.photoblender.MyApplication;
import dallavan.com.photoblender.helper.TemplateHelper;

/**
 * One collage template of the template index: its group type, slot count, name and SVG path.
 */
public class TemplateModel implements Parcelable {

    private final int type;
    private final int photoCount;
    private final String name;
    private final String templatePath;
    /**
     * thumbName and magazineName are set after construction by TemplateHelper.load, and they are
     * null when the index entry lacks those attributes.
     */
    public String thumbName;
    public String magazineName;
    /**
     * Null until getSvgItem succeeds or a parcel carries an SVG that was already loaded.
     */
    private SVGItem svgItem;

    public TemplateModel(int type, int photoCount, String name, String templatePath) {
        this.type = type;
        this.photoCount = photoCount;
        this.name = name;
        this.templatePath = templatePath;
    }

    protected TemplateModel(Parcel in) {
        // The read order must match writeToParcel exactly; any change to one needs the same change
        // in the other.
        type = in.readInt();
        photoCount = in.readInt();
        name = in.readString();
        templatePath = in.readString();
        thumbName = in.readString();
        magazineName = in.readString();
        svgItem = in.readParcelable(SVGItem.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same value as getType.
     */
    public int getTemplateType() {
        return type;
    }

    public int getSize() {
        return photoCount;
    }

    /**
     * Returns the same value as getSize.
     */
    public int getPhotoCount() {
        return photoCount;
    }

    public String getName() {
        return name;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    /**
     * The asset folder of a magazine thumbnail: the slot count.
     */
    public String getFolderName() {
        return String.valueOf(photoCount);
    }

    /**
     * The template's SVG, read from the assets on first use; null when it can't be read.
     */
    public SVGItem getSvgItem() {
        if (svgItem == null) {
            try {
                // Uses the application instance as the context, so no screen is needed. On failure
                // svgItem stays null and the next call tries again.
                svgItem = TemplateHelper.loadSvgItem(MyApplication.getInstance(), templatePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return svgItem;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(photoCount);
        dest.writeString(name);
        dest.writeString(templatePath);
        dest.writeString(thumbName);
        dest.writeString(magazineName);
        // An SVG that isn't loaded yet is written as null, and the copy then loads it on its own
        // first use.
        dest.writeParcelable(svgItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateModel> CREATOR = new Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel in) {
            return new TemplateModel(in);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
}
