package com.ixmeto.android.americantop40.models.other.settings;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.EventHandler;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes setting (configuration section in layout).
 */
public class Setting extends EventHandler {

    /**
     * Matches [[nds:...]] with an optional slash after the colon. Group 1 captures the first two
     * path segments and the rest is skipped, e.g. "[[nds:/a/b/c]]" gives "a/b".
     */
    private static final Pattern pattern = Pattern.compile("\\[\\[nds:/?([^/]+/[^/]+)[^]]*\\]\\]");
    protected HashMap<String, String> attributesMap;

    /**
     * Instantiates a new Setting.
     *
     * @param attributesMap the attributes map
     */
    public Setting(HashMap<String, String> attributesMap) {
        // The map is kept by reference, not copied. putAttribute therefore changes the caller's
        // map too.
        this.attributesMap = attributesMap;
    }

    /**
     * @param attrName name of attribute in setting
     * @return raw (unexpanded) value of attribute
     */
    public String getAttribute(String attrName) {
        // Raw value with no template expansion, unlike expandKey.
        return Util.blankIfNull(attributesMap.get(attrName));
    }

    /**
     * @param attrName  name of attribute
     * @param attrValue value to set
     */
    public void putAttribute(String attrName, String attrValue) {
        attributesMap.put(attrName, attrValue);
    }

    @Override
    public String getTrackingType() {
        return "s";
    }

    @Override
    public String getTrackingID() {
        return getSettingID();
    }

    /**
     * @return setting id
     */
    public String getSettingID() {
        // Returns null when there is no id attribute. It also serves as the tracking ID.
        return attributesMap.get("id");
    }

    /**
     * @return instance of block
     */
    public int getInstance() {
        // Integer.parseInt throws NumberFormatException when instance is missing or not an
        // integer. Some subclasses override this with a tolerant parse.
        return Integer.parseInt(attributesMap.get("instance"));
    }

    /**
     * Expands the template value of attribute.
     *
     * @param key the key
     * @return the string
     */
    protected String expandKey(String key) {
        return Template.expand(attributesMap.get(key));
    }

    /**
     * Expand boolean.
     *
     * @param key the key
     * @return the boolean
     */
    protected boolean expandBool(String key) {
        return Util.getBool(expandKey(key));
    }

    /**
     * Expand color.
     *
     * @param key the key
     * @return the color in Android format
     */
    protected int expandColor(String key) {
        return Util.parseColor(expandKey(key));
    }

    /**
     * Expand font spec.
     *
     * @param key the key
     * @return the font spec
     */
    protected FontSpec expandFontSpec(String key) {
        String font = expandKey(key);
        // Returns null rather than a FontSpec when the expanded value is null. getBadgeFontSpec
        // does not make this check.
        return font != null ? new FontSpec(font) : null;
    }

    public Set<String> getDataSourcePaths() {
        return Block.getDataSourcePathsForMap(attributesMap);
    }

    /**
     * @return set of data source paths referenced by <code>nds</code> expressions in the attributes
     */
    public Set<String> getNonDependentDataSourcePaths() {
        Set<String> paths = new HashSet<String>();
        // One Matcher is created on the first value and then reset for each later value, instead
        // of building one per attribute.
        Matcher myMatcher = null;
        for (String value : attributesMap.values()) {
            if (myMatcher == null) {
                myMatcher = pattern.matcher(value);
            } else {
                myMatcher.reset(value);
            }
            while (myMatcher.find()) {
                if (myMatcher.groupCount() == 1) {
                    paths.add(myMatcher.group(1));
                }
            }
        }
        return paths;
    }

    @Override
    public String getDescription() {
        // Lists every attribute as key="value" after the class name, in HashMap iteration order,
        // then appends the EventHandler description.
        String desc = this.getClass().getSimpleName();
        for (String key : attributesMap.keySet()) {
            desc += " " + key + "=\"" + attributesMap.get(key) + "\"";
        }
        return desc + super.getDescription();
    }

    public DataSourcePath getBadgeDataSourcePath() {
        DataSourcePath path = null;
        // Returns null when badgeValue is empty or no nds path is found. Otherwise it takes the
        // first nds path referenced in badgeValue itself; failing that, the first path from a
        // HashSet of all attributes' references, so with several the choice follows no defined
        // order.
        String expr = getBadgeFormatExpression();
        if (!TextUtils.isEmpty(expr)) {
            Matcher badgeMatcher = pattern.matcher(expr);
            Set<String> dsps = getNonDependentDataSourcePaths();
            if (badgeMatcher.find()) {
                path = new DataSourcePath(badgeMatcher.group(1));
            } else if (dsps.size() != 0) {
                path = new DataSourcePath(dsps.iterator().next());
            }
        }
        return path;
    }

    /**
     * Raw, unexpanded badgeValue.
     */
    public String getBadgeFormatExpression() {
        return getAttribute("badgeValue");
    }

    public String getBadgeBackgroundImage() {
        return expandKey("badgeBackgroundImage");
    }

    /**
     * A missing or empty position gives -1, so it stays distinct from an explicit 0. Other text
     * goes through Util.zeroIfNotValid. All four badge edges follow this rule.
     */
    public int getBadgePositionTop() {
        String pos = expandKey("badgePositionTop");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public int getBadgePositionLeft() {
        String pos = expandKey("badgePositionLeft");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public int getBadgePositionBottom() {
        String pos = expandKey("badgePositionBottom");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public int getBadgePositionRight() {
        String pos = expandKey("badgePositionRight");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public FontSpec getBadgeFontSpec() {
        return new com.ixmeto.android.americantop40.models.other.FontSpec(expandKey("badgeFontSpec"));
    }

}
