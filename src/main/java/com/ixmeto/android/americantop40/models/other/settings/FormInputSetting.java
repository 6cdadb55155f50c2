package com.ixmeto.android.americantop40.models.other.settings;

import android.text.TextUtils;
import android.util.Pair;

import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormInputSetting extends Setting {

    public enum FormInputType {TEXT, TEXTAREA, PASSWORD, USERNAME, LABEL, LIST, RATING}

    /**
     * The descriptor is newline-separated. Slot 0 holds the data source or the star count. Slot 1
     * holds the item value or the unfilled image. Slot 2 holds the display value or the filled
     * image.
     */
    private static final String DESCRIPTOR_DELIMITER = "\n";
    private static final String DESCRIPTOR = "descriptor";

    /**
     * Instantiates a new Form input setting.
     *
     * @param attributesMap the attributes map
     */
    public FormInputSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Gets prompt.
     *
     * @return the prompt
     */
    public String getPrompt() {
        return expandKey("prompt");
    }

    /**
     * Gets placeholder.
     *
     * @return the placeholder
     */
    public String getPlaceholder() {
        return Util.blankIfNull(expandKey("placeholder"));
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public FormInputType getType() {
        // The match is case-insensitive. "textbox" gives TEXTAREA, and both "list" and
        // "normalList" give LIST. Any other value, including a missing type, returns null. LABEL
        // is never produced here.
        String type = Util.blankIfNull(expandKey("type"));
        return type.equalsIgnoreCase("textbox")
                ? FormInputType.TEXTAREA
                : type.equalsIgnoreCase("password")
                ? FormInputType.PASSWORD
                : type.equalsIgnoreCase("text")
                ? FormInputType.TEXT
                : (type.equalsIgnoreCase("list") || type.equalsIgnoreCase("normalList"))
                ? FormInputType.LIST
                : type.equalsIgnoreCase("rating")
                ? FormInputType.RATING
                : type.equalsIgnoreCase("username")
                ? FormInputType.USERNAME
                : null;
    }

    /**
     * Gets descriptor data source.
     *
     * @return the descriptor data source, or null if absent
     */
    public String getDescriptorDatasource() {
        return getDescriptorValue(0);
    }

    /**
     * Gets textarea lines
     *
     * @return the textarea lines
     */
    public int getTextAreaLines() {
        // An empty or absent value gives 4 lines, and "fill" gives -1. Otherwise the
        // Util.zeroIfNotValid result is used, with 0 also mapped to 4, so "0" gives 4.
        String lines = expandKey("textAreaLines");
        int lineNum;
        if (TextUtils.isEmpty(lines)) {
            lineNum = 4;
        } else if (lines.equalsIgnoreCase("fill")) {
            lineNum = -1;
        } else {
            lineNum = Util.zeroIfNotValid(lines);
            if (lineNum == 0) {
                lineNum = 4;
            }
        }
        return lineNum;
    }

    /**
     * Gets descriptor item value.
     *
     * @return the descriptor item value
     */
    public String getDescriptorItemValue() {
        return Util.blankIfNull(Template.expand(getDescriptorValue(1)));
    }

    /**
     * Gets the list items if the list item is static
     *
     * @return static list values
     */
    public List<Pair<String, String>> getListStaticValues() {
        // Static lists split the raw descriptor on commas, not newlines. An entry "first:second"
        // becomes the pair (first, second). An entry without exactly one colon uses its first part
        // twice, e.g. "a:b:c" gives (a, a). An empty descriptor string yields one pair of empty
        // strings.
        String[] listStrings = Util.blankIfNull(getAttribute(DESCRIPTOR)).split(",");
        int size = listStrings.length;
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String[] split = listStrings[i].split(":");
            Pair<String, String> pair;
            if (split.length == 2) {
                pair = new Pair<>(split[0], split[1]);
            } else {
                pair = new Pair<>(split[0], split[0]);
            }
            pairs.add(pair);
        }
        return pairs;
    }


    /**
     * Gets descriptor display value.
     *
     * @return Display value if present, otherwise descriptor item value
     */
    public String getDescriptorDisplayValue() {
        String display = getDescriptorValue(2);
        // An empty or missing slot 2 falls back to the expanded item value. A present slot 2 is
        // template-expanded.
        return TextUtils.isEmpty(display) ? getDescriptorItemValue() : Util.blankIfNull(Template.expand(display));
    }

    /**
     * @return the lookup value for the unfilledImage mainly used for Rating
     */
    public String getUnfilledImage() {
        // Expanded slot 1, returned without Util.blankIfNull.
        return Template.expand(getDescriptorValue(1));
    }

    /**
     * @return the lookup value for the filledImage mainly used for Rating
     */
    public String getFilledImage() {
        // Expanded slot 2, returned without Util.blankIfNull.
        return Template.expand(getDescriptorValue(2));
    }

    /**
     * @return the number of Stars, max 10.
     */
    public int getNumOfStars() {
        // Slot 0 is parsed with Util.zeroIfNotValid and capped at 10, e.g. "12" gives 10. No lower
        // bound is applied.
        int num = Util.zeroIfNotValid(getDescriptorValue(0));
        if (num > 10) {
            num = 10;
        }
        return num;
    }

    /**
     * Gets descriptor array unexpanded.
     *
     * @return the descriptor array unexpanded
     */
    public String[] getDescriptorUnexpanded() {
        // An empty string still splits into one element, so slot 0 then reads as empty rather than
        // null.
        return Util.blankIfNull(getAttribute(DESCRIPTOR)).split(DESCRIPTOR_DELIMITER);
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public String getKey() {
        return expandKey("key");
    }

    /**
     * Is required.
     *
     * @return the boolean
     */
    public boolean isRequired() {
        return Util.getBool(expandKey("required"));
    }

    /**
     * Gets the descriptor value.
     *
     * @param placement the placement
     * @return the descriptor value, or null if absent
     */
    private String getDescriptorValue(int placement) {
        // Returns null only when there are too few lines. String.split drops trailing empty
        // strings, so "a\n\n" has one slot and slot 1 counts as absent.
        String[] descriptor = getDescriptorUnexpanded();
        return descriptor.length > placement ? descriptor[placement] : null;
    }

}
