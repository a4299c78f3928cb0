/*
 * An immutable pair of a display name and a thumbnail asset path, with getters and no behaviour.
 */
package dallavan.com.photoblender.custom.flares;

/**
 * A flare preset: its name and the asset shown as its thumbnail.
 */
public class Flare {

    private final String name;
    /**
     * An asset path; FlareAdapter fills it from AppConfig.flares.
     */
    private final String thumbnail;

    public Flare(String name, String thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
