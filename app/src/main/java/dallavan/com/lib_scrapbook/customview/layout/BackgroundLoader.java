/*
 * Builds every BackgroundRes at construction, in key order, so position i of getResList holds the
 * paths of bg_(i+1); the list returned is the loader's own list.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import editor.lib.common.ResourceMap;

/**
 * The background layouts bg_1..bg_count of ResourceMap.
 */
public class BackgroundLoader {

    private final List<BackgroundRes> resList = new ArrayList<>();

    public BackgroundLoader(Context context, int count) {
        for (int i = 1; i <= count; i++) {
            resList.add(new BackgroundRes(ResourceMap.get("bg_" + i)));
        }
    }

    public List<BackgroundRes> getResList() {
        return resList;
    }
}
