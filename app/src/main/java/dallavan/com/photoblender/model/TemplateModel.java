package dallavan.com.photoblender.model;

/**
 * One collage template of the template index: its group type, slot count, name and SVG path.
 */
public class TemplateModel {

    private final int type;
    private final int photoCount;
    private final String name;
    private final String templatePath;
    public String thumbName;
    public String magazineName;

    public TemplateModel(int type, int photoCount, String name, String templatePath) {
        this.type = type;
        this.photoCount = photoCount;
        this.name = name;
        this.templatePath = templatePath;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return photoCount;
    }

    public String getName() {
        return name;
    }

    public String getTemplatePath() {
        return templatePath;
    }
}
