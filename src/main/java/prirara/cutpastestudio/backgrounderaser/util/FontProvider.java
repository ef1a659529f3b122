package prirara.cutpastestudio.backgrounderaser.util;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts shipped in assets/fonts. A font's name is its file name without ".ttf", so callers
 * load it as "fonts/" + name + ".ttf".
 */
public class FontProvider {
    private static final String FONTS_DIR = "fonts";
    private final Resources resources;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        this.resources = resources;
    }

    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            for (String file : resources.getAssets().list(FONTS_DIR)) {
                if (file.endsWith(".ttf")) {
                    names.add(file.substring(0, file.length() - ".ttf".length()));
                }
            }
        } catch (IOException e) {
            // No fonts folder: the list stays empty.
        }
        return names;
    }

    /**
     * The font of that name, loaded once and then kept.
     */
    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(resources.getAssets(), FONTS_DIR + "/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
