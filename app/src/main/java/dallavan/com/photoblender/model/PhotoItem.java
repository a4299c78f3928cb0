/*
 * Holds one photo entry. The constructor copies the single id into both mediaId and id, so the two
 * are always equal. selected is a public field that isSelected and setSelected read and write.
 */
package dallavan.com.photoblender.model;

/**
 * A saved photo in the studio: its MediaStore id (read as mediaId or id), its file path and
 * whether it is selected.
 */
public class PhotoItem {
    public final long mediaId;
    public final long id;
    public boolean selected;
    private final String path;

    public PhotoItem(long mediaId, String path) {
        this.mediaId = mediaId;
        this.id = mediaId;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
