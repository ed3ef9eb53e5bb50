/*
 * Reads one JSON object from a streaming reader into a FontInfo, matching the four known names by
 * index through precompiled options. Unknown names are skipped together with their values. Fields
 * that never appear stay null, or zero for ascent, and the reader is left just past the object's
 * end.
 */
package unnamed;

import com.squareup.moshi.JsonReader;

import java.io.IOException;

class FontParser {

    private static final JsonReader.Options FIELD_NAMES = JsonReader.Options.of("fFamily", "fName", "fStyle", "ascent");

    static FontInfo parseFont(JsonReader reader) throws IOException {
        String family = null;
        String name = null;
        String style = null;
        float ascent = 0f;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(FIELD_NAMES)) {
                case 0:
                    family = reader.nextString();
                    break;
                case 1:
                    name = reader.nextString();
                    break;
                case 2:
                    style = reader.nextString();
                    break;
                case 3:
                    ascent = (float) reader.nextDouble();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new FontInfo(family, name, style, ascent);
    }
}
