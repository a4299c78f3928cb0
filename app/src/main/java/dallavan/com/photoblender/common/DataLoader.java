/*
 * Runs four AppConfig loading steps synchronously on the calling thread, in a fixed order,
 * returning once all have finished.
 */
package dallavan.com.photoblender.common;

import dallavan.com.photoblender.utils.AppConfig;

/**
 * Warms the editors' catalogues in AppConfig before an editor opens.
 */
public class DataLoader {

    public static void load() {
        AppConfig.init();
        AppConfig.prepareSplash();
        AppConfig.loadConfig();
        AppConfig.loadPopularList();
    }
}
