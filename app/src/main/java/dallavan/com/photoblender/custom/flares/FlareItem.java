/*
 * Extends the name and thumbnail pair with the FlareGroup that FlareView draws for this preset.
 */
package dallavan.com.photoblender.custom.flares;

/**
 * A flare preset with the group of elements it lays over the image.
 */
public class FlareItem extends Flare {

    private final FlareGroup flareGroup;

    public FlareItem(String name, String thumbnail, FlareGroup flareGroup) {
        super(name, thumbnail);
        this.flareGroup = flareGroup;
    }

    public FlareGroup getFlareGroup() {
        return flareGroup;
    }
}
