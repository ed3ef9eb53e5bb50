/*
 * Immutable holder of a font's family, name, style and ascent, set once in the constructor and
 * exposed only through getters.
 */
package unnamed;

public class FontInfo {
    private final String family;
    private final String name;
    private final String style;
    /**
     * Kept exactly as passed, with no unit conversion or range check.
     */
    private final float ascent;

    public FontInfo(String family, String name, String style, float ascent) {
        this.family = family;
        this.name = name;
        this.style = style;
        this.ascent = ascent;
    }

    public String getFamily() {
        return family;
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        return style;
    }

    public float getAscent() {
        return ascent;
    }
}
