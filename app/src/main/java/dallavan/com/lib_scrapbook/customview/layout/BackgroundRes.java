/*
 * Looks up paths by position in the list given at construction; the getters without an argument
 * use the 1:1 entries.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import java.util.List;

/**
 * A background layout: an image behind the photos and an overlay in front of them, each for the
 * 1:1 and the 4:5 ratio. The paths are entries 0..3 of its ResourceMap key; entry 4 is the thumbnail.
 */
public class BackgroundRes {

    private final List<String> paths;

    public BackgroundRes(List<String> paths) {
        this.paths = paths;
    }

    public String getImagePath() {
        return getImagePath(0);
    }

    public String getOverlayPath() {
        return getOverlayPath(0);
    }

    /**
     * type is the ratio: 0 for 1:1, 1 for 4:5.
     */
    public String getImagePath(int type) {
        // Any type other than 1 reads the 1:1 image, so type 2 gets entry 0 too; the overlay uses
        // entry 3 for type 1 and entry 2 otherwise.
        return paths.get(type == 1 ? 1 : 0);
    }

    public String getOverlayPath(int type) {
        return paths.get(type == 1 ? 3 : 2);
    }
}
