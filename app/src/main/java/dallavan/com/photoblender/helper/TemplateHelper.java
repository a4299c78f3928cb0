/*
 * Keeps a static map from a group key string to that group's templates, filled from an XML index
 * in the assets. init must run first to create the four empty lists. load then parses the index
 * and appends each matching template element to the list of its type. The query methods read those
 * lists, and loadSvgItem reads a template's SVG when asked.
 */
package dallavan.com.photoblender.helper;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lib.collageview.helpers.svg.SVGItem;

import dallavan.com.photoblender.model.TemplateModel;

/**
 * The collage templates, by group: "4113" shapes, "4369" grids, "4097" circles, "8466" magazines.
 * They are read from the index asset template/templates.xml.
 */
public class TemplateHelper {

    public static final String ROOT = "template/";
    private static final String[] TYPES = {"4113", "4369", "4097", "8466"};
    /**
     * Keys are the TYPES strings; an int type is looked up by its decimal string through
     * String.valueOf.
     */
    public static Map<String, List<TemplateModel>> templateMap = new HashMap<>();

    public static void init() {
        for (String type : TYPES) {
            // Puts new lists in place, so calling init again empties every group.
            templateMap.put(type, new ArrayList<>());
        }
    }

    /**
     * Reads the index entries of one collage type (17 photo collage) into their groups.
     */
    public static void load(Context context, int collageType) throws IOException, XmlPullParserException {
        try (InputStream in = context.getAssets().open(ROOT + "templates.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every parse event and keeps only template start tags whose collage attribute
            // equals collageType. A template tag without a collage attribute makes parseInt throw
            // NumberFormatException.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"template".equals(parser.getName())
                        || Integer.parseInt(parser.getAttributeValue(null, "collage")) != collageType) {
                    continue;
                }
                TemplateModel template = new TemplateModel(
                        Integer.parseInt(parser.getAttributeValue(null, "type")),
                        Integer.parseInt(parser.getAttributeValue(null, "count")),
                        parser.getAttributeValue(null, "name"),
                        parser.getAttributeValue(null, "path"));
                template.thumbName = parser.getAttributeValue(null, "thumb");
                template.magazineName = parser.getAttributeValue(null, "magazine");
                // Appends without clearing, so each load call adds its entries again. A type that
                // init did not create has no list, and add then throws NullPointerException.
                templateMap.get(String.valueOf(template.getType())).add(template);
            }
        }
    }

    public static int getCount(int type) {
        List<TemplateModel> templates = templateMap.get(String.valueOf(type));
        // Returns 0 for a type with no list, whether init hasn't run or the type is unknown.
        return templates == null ? 0 : templates.size();
    }

    /**
     * The first template of each slot count in the group, by ascending count.
     */
    public static List<TemplateModel> getTemplatesByType(int type) {
        List<TemplateModel> result = new ArrayList<>();
        // Unlike getCount, this throws NullPointerException for an unknown type.
        for (TemplateModel template : templateMap.get(String.valueOf(type))) {
            boolean seen = false;
            for (TemplateModel other : result) {
                // Keeps the first template of each count, in file order. For counts 3, 2, 3, 4, 2
                // it keeps the first 3, the first 2 and the 4, and the sort then gives 2, 3, 4.
                seen |= other.getSize() == template.getSize();
            }
            if (!seen) {
                result.add(template);
            }
        }
        result.sort((a, b) -> a.getSize() - b.getSize());
        return result;
    }

    public static List<TemplateModel> getTemplatesByTypeAndSize(int type, int size) {
        List<TemplateModel> result = new ArrayList<>();
        for (TemplateModel template : templateMap.get(String.valueOf(type))) {
            if (template.getSize() == size) {
                result.add(template);
            }
        }
        // Templates come back in index file order.
        return result;
    }

    /**
     * Reads the SVG of a template path such as "11/3/grid_3a.svg" (ratio folder, slot count, file).
     */
    public static SVGItem loadSvgItem(Context context, String templatePath) throws IOException, XmlPullParserException {
        // The path is relative to ROOT; the stream is closed once parsing returns or throws.
        try (InputStream in = context.getAssets().open(ROOT + templatePath)) {
            return SVGItem.parse(in);
        }
    }
}
