package dallavan.com.photoblender.utils;

/**
 * The app's static configuration and the asset catalogues of its editors.
 */
public class AppConfig {

    /**
     * The folder under Pictures where edited photos are saved.
     */
    public static final String FOLDER_NAME = "PhotoEditor";
}
