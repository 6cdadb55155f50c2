/*
 * Turns attribute maps into concrete block models and gives every block a shared set of accessors
 * that expand templates. getBlockWithAttributes reads the "type" attribute and registers the
 * matching block class and view controller on first use. For a type known to BlockInfo the names
 * come from there; for a custom type they come from the "blockClass" and "controllerClass"
 * attributes. It then creates the block through its no-argument constructor, attaches the map, and
 * falls back to UnimplementedBlock when no class can be created. Two static collections hold the
 * registration state that all blocks share: type to class, and class names that failed to load.
 * Instance getters read mAttributesMap, mostly through Template.expand, and the path scanners
 * collect data-source and bound-property paths from [[...]] placeholders in the values and in the
 * attached settings.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.EventHandler;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.TemplateExpander;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("rawtypes")
public abstract class Block extends EventHandler {

    /**
     * Type strings as they appear in the "type" attribute. BLOCK_INFO_MAP is keyed by the same
     * literals, so a constant with no BlockInfo entry, such as FORMATTED_LIST, resolves through
     * the unimplemented path.
     */
    public static final String ACTION_BAR = "actionBar";
    public static final String ACTION_SHEET = "actionSheet";
    public static final String AD_MARVEL_AD = "adMarvelAd";
    public static final String AR_IMAGE_OVERLAY = "arImageOverlay";
    public static final String AUDIO_PLAYER = "audioPlayer";
    public static final String BUTTON = "button";
    public static final String BUTTON_4_01 = "button401";
    public static final String BUTTON_4_02 = "buttonV4.02";
    public static final String BUTTON_ROW = "buttonRow";
    public static final String CHECKBOX_ROW = "checkboxRow";
    public static final String CHAT_COMMENT = "chatComment";
    public static final String CHAT_DISPLAY = "chatDisplay";
    public static final String CATEGORY_LIST = "categoryList";
    public static final String CARD_STACK = "cardStack";
    public static final String COMPOSITE_IMAGE = "compositeImage";
    public static final String CONTAINER = "container";
    public static final String CAROUSEL = "carousel";
    public static final String CHART_BLOCK = "lineGraph";
    public static final String COVER_FLOW = "carousel3D";
    public static final String CIRCULAR_CAROUSEL = "circularCarousel3D";
    public static final String DIALOG = "dialog";
    public static final String DATE_BAR = "dateBar";
    public static final String DATABASE_IMAGE = "databaseImage";
    public static final String EMPTY = "empty";
    public static final String EMBEDDED_BROWSER = "embeddedBrowser";
    public static final String EXPANDABLE_LIST = "expandableList";
    public static final String FAVORITE_LIST_OLD = "favoritesList";
    public static final String FAVORITE_LIST = "favoritesList2";
    public static final String FAVORITE_LIST_LAYOUT = "favoritesList3";
    public static final String FORMATTED_LIST = "formattedList";
    public static final String FORM_INPUT = "formInput";
    public static final String GOOGLE_AD = "googleAd";
    public static final String GOOGLE_AD_LEGACY = "googleAdLegacy";
    public static final String GOOGLE_DFP_AD = "googleDfpAd";
    public static final String HTML = "html";
    public static final String ITER_HTML = "iteratingHtmlBlock";
    public static final String LIST_HTML = "listHtml";
    public static final String HEADLINE_LIST = "headlineList";
    public static final String HORIZONTAL_PANEL = "horizontalPanel";
    public static final String HORIZONTAL_LIST = "horizontalList";
    public static final String IMAGE = "image";
    public static final String IMAGE_V4_01 = "imageV4.01";
    public static final String IMAGEGALLERY = "imageGallery";
    /**
     * Never sent through the normal lookup on its own first; getBlockWithAttributes registers this
     * and the rhythm variant whenever "imageGallery" is registered.
     */
    public static final String IMAGEGALLERY_INTERSTITIAL = "ImageGalleryInterstitial";
    public static final String IMAGEGALLERY_RHYTHM = "ImageGalleryRhythm";
    public static final String LIST = "list";
    public static final String LOCATIONS_LIST = "locationsList";
    public static final String MAP = "map";
    public static final String MASTER_DETAIL = "masterDetailLayout";
    public static final String MULTI_PANEL = "multiPanel";
    public static final String PICKER = "picker";
    public static final String SLOT = "slotMachine";
    public static final String STACK_LAYOUT = "linearLayout";
    public static final String STACK_LAYOUT_4_10 = "stackV4.1";
    public static final String STATIC_LAYOUT = "staticLayout";
    public static final String STATIC_LAYOUT_V04_01 = "canvasV4.1";
    public static final String STATIC_LAYOUT_V04_11 = "canvasV4.11";
    public static final String PATTERN_LAYOUT = "patternLayout";
    public static final String PATTERN_LAYOUT_V04_01 = "patternLayoutV4.1";
    public static final String SLIDER = "sliderV2";
    public static final String TABBED_CONTAINER = "tabbedContainer";
    public static final String TABBAR = "tabBar";
    public static final String TABBAR_DATA = "dataBar";
    public static final String TABS = "tabs";
    public static final String TEXT = "text";
    public static final String TEXT_4_01 = "textV4.01";
    public static final String TEXT_INPUT = "textInput";
    public static final String TEXT_INPUT_KEYPAD = "textInputKeypad";
    public static final String TEXT_LIST = "textList";
    public static final String THUMBNAILS = "thumbnails";
    public static final String TIME_LINE = "timeline";
    public static final String TIME_SYNCHRONIZER = "timeSynchronizer";
    public static final String TITLE_BAR = "titleBar";
    public static final String TO_DO_LIST = "toDoList";
    public static final String TOOLBAR = "toolbar";
    public static final String VERTICAL_PANEL = "blockList";
    public static final String VERTICAL_SIZER = "verticalSizer";
    public static final String VIDEO = "video";
    public static final String VIDEO_AD = "videoAd";
    public static final String VIDEO_EMBEDDED = "video2";
    public static final String RHYTHM_AD = "rhythmAd";
    public static final String REMOTE_QUERY = "remoteQuery";
    public static final String USTREAM = "uStreamVideo";
    public static final String WIDGET_BUTTON = "androidWidgetButton";
    public static final String WIDGET_IMAGE = "androidWidgetImage";
    public static final String WIDGET_TEXT = "androidWidgetText";
    /**
     * Key of the BlockInfo entry used when a type is unknown and no blockClass attribute is given.
     */
    public static final String UNIMPLEMENTED = "unimplemented";
    public static final String YOC_AD = "yocAd";
    public static final String ZOOMABLE_IMAGE = "zoomableImage";
    public static final String PAGED_CAROUSEL = "pagedCarousel";
    public static final String SEARCH_BAR = "searchBar";
    public static final String SELECTOR = "selector";
    public static final String PHONE_SETTINGS = "phoneSettings";
    public static final String PAGE_INDICATOR = "pageIndicator";
    /**
     * Attribute keys, not block types.
     */
    protected static final String CAPTION_POSITION = "captionPosition";
    protected static final String CAPTION_BACKGROUND_COLOR = "captionBackgroundColor";
    protected static final String CAPTION_FONT = "captionFont";
    public static final String NBC_LOGIN = "nbcLogin";
    public static final String NBC_CHAT_COMMENT = "nbcChatComment";
    private static final String CLASSTAG = Block.class.getSimpleName();
    /**
     * Filled lazily by registerBlock. It is keyed by the type each instance reports from
     * getType(), not by the type attribute that caused the load.
     */
    public static HashMap<String, Class> mBlockClassesByType = new HashMap<String, Class>();
    /**
     * Fully qualified class names that failed to load or instantiate; registerBlock returns false
     * for them at once instead of retrying.
     */
    public static Set<String> mBlockClassesInvalid = new HashSet<String>();
    /**
     * Format templates that turn the short names in BlockInfo into fully qualified class names.
     */
    private static final String BLOCK_PKG = "com.ixmeto.android.americantop40.models.blocks.%s";
    private static final String CONTROLLER_PKG = "com.ixmeto.android.americantop40.controllers.blocks.%s";
    /**
     * Matches ds and dsv references and captures their first two path segments, with an optional
     * leading slash. For example "[[ds:/feed/items/0/title]]" captures "feed/items", and the rest
     * up to "]]" is skipped.
     */
    protected final static Pattern dsPattern = Pattern.compile("\\[\\[(?:ds|dsv):/?([^/]+/[^/]+)[^]]*\\]\\]");
    /**
     * Same shape as dsPattern but for the "nds:" prefix, as in "[[nds:feed/items/2]]", which
     * captures "feed/items".
     */
    protected final static Pattern nonDsPattern = Pattern.compile("\\[\\[nds:/?([^/]+/[^/]+)[^]]*\\]\\]");
    /**
     * Accepts "autoProp" or "autoprop". Group 1 takes everything up to a colon or "]]", so
     * "[[autoProp:/user.score:0]]" captures "user.score", and "[[autoProp:]]" captures an empty
     * string.
     */
    protected final static Pattern autoPropPattern = Pattern.compile("\\[\\[auto[pP]rop:/?([^]:]*)(:[^]]*)?\\]\\]");
    /**
     * Raw values that may hold [[...]] templates. The map passed in is kept itself, not copied, so
     * putAttribute writes are visible through the caller's reference.
     */
    protected HashMap<String, String> mAttributesMap = new HashMap<String, String>();
    /**
     * Grows only through addSetting. Its entries feed both path scanners and getDescription.
     */
    protected LinkedList<Setting> mSettings;
    /**
     * This and the parent id are only stored here and read back through their getters.
     */
    private boolean mIsMiddleBlock;
    private String mParentContainerBlockId;

    /**
     * Loads a class by its fully qualified name and records it under the type its instance
     * reports. Any failure is cached, so each bad name is tried only once.
     */
    private static boolean registerBlock(String blockClassName) {
        if (mBlockClassesInvalid.contains(blockClassName)) {
            return false;
        }

        try {
            // Class.newInstance needs an accessible no-argument constructor. A missing class, an
            // abstract class, a constructor that throws, or a class that is not a Block all end in
            // the catch.
            Class blockClass = Class.forName(blockClassName);
            Block blockInstance = (Block) blockClass.newInstance();
            // The instance exists only to ask for its type and is dropped afterwards.
            String blockType = blockInstance.getType();
            mBlockClassesByType.put(blockType, blockClass);
            return true;
        } catch (Exception e) {
            // Failures are logged only in ad hoc builds, but they are cached in every build.
            if (AppResource.getInstance().isAdHocBuild()) {
                LogMgr.info(CLASSTAG, String.format("Block Class unavailable: %s Exception: %s", blockClassName, e.getMessage()));
            }
            mBlockClassesInvalid.add(blockClassName);
            return false;
        }
    }

    /**
     * Settings always start empty, whatever map is given.
     */
    public Block(HashMap<String, String> attributesMap) {
        mAttributesMap = attributesMap;
        mSettings = new LinkedList<Setting>();
    }

    /**
     * Used through newInstance by getBlockWithAttributes, which then swaps the empty map for the
     * real one.
     */
    public Block() {
        this(new HashMap<String, String>());
    }

    public void setAttributes(HashMap<String, String> attributesMap) {
        mAttributesMap = attributesMap;
    }

    /**
     * Resolves the block for an attribute map: registers the type if needed, looks up its class,
     * creates it, and attaches the attributes. It never returns null.
     */
    public static Block getBlockWithAttributes(HashMap<String, String> attributes) {
        String blockType = attributes.get("type");
        String blockClassName = attributes.get("blockClass");
        Block block = null;
        // Registration runs until the type is mapped. The invalid-set check compares the type
        // string itself, while registerBlock records class names in that set.
        boolean hasValidBlockClass = mBlockClassesByType.containsKey(blockType);

        if (!hasValidBlockClass && !mBlockClassesInvalid.contains(blockType)) {
            BlockInfo block_info = BLOCK_INFO_MAP.get(blockType);
            // Only a type unknown to BlockInfo that also names its own class takes the custom
            // route.
            if (block_info == null && !TextUtils.isEmpty(blockClassName)) {
                // Custom block: class names are given in the attributes
                if (!mBlockClassesInvalid.contains(blockClassName)) {
                    String blockControllerClass = attributes.get("controllerClass");
                    // Without a controllerClass nothing is registered, and the lookup below falls
                    // through to UnimplementedBlock.
                    if (!TextUtils.isEmpty(blockControllerClass)) {
                        // registerBlock keys the class by its own getType(), so the lookup below
                        // finds it only if that equals the type attribute. The controller is
                        // registered under the type attribute even if the class failed to load.
                        registerBlock(blockClassName);
                        BlockViewController.registerController(blockType, blockControllerClass);
                    }
                }
            } else {
                // An unknown type with no blockClass, such as "formattedList", borrows the
                // Unimplemented entry. Its class is stored under whatever type UnimplementedBlock
                // reports, while UnimplementedController is registered under "formattedList".
                if (null == block_info) {
                    block_info = BLOCK_INFO_MAP.get(UNIMPLEMENTED);
                }

                registerBlockAndController(blockType, block_info);

                // The interstitial and rhythm variants share ImageGalleryBlock but have their own
                // controllers, which are registered under their own type strings here.
                if (IMAGEGALLERY.equals(blockType)) {
                    registerBlockAndController(IMAGEGALLERY_INTERSTITIAL, BLOCK_INFO_MAP.get(IMAGEGALLERY_INTERSTITIAL));
                    registerBlockAndController(IMAGEGALLERY_RHYTHM, BLOCK_INFO_MAP.get(IMAGEGALLERY_RHYTHM));
                }
            }
        }

        // Lookup by the type attribute, which may miss after a successful registration when the
        // class reports a different type.
        Class blockClass = mBlockClassesByType.get(blockType);
        if (null != blockClass) {
            try {
                // Creates a new instance for each call; instances are never shared between calls.
                block = (Block) blockClass.newInstance();
            } catch (Exception e) {
                LogMgr.error(CLASSTAG, e);
            }
        }

        // Covers every miss: unknown type, a class that failed to load, a reported type that does
        // not match, or an instantiation error.
        if (null == block) {
            block = new UnimplementedBlock();
        }
        // Attributes are attached after construction because creation goes through the no-argument
        // constructor.
        block.setAttributes(attributes);
        return block;
    }

    /**
     * For example, the Text entry yields
     * "com.ixmeto.android.americantop40.models.blocks.TextBlock" and
     * "com.ixmeto.android.americantop40.controllers.blocks.TextController", with the controller
     * registered under "text".
     */
    private static void registerBlockAndController(String blockType, BlockInfo blockInfo) {
        String blockClassPkg = blockInfo.getBlockClassName();
        // Short names from BlockInfo are placed into the package template, e.g. "TextBlock"
        // becomes "com.ixmeto.android.americantop40.models.blocks.TextBlock".
        String blockFullClassPkg = String.format(BLOCK_PKG, blockClassPkg);

        // The controller is registered only when the block class loaded. Entries with a null
        // controller name (ActionSheet, Dialog and the three widget entries) register only their
        // class.
        if (registerBlock(blockFullClassPkg)) {
            String controllerClass = blockInfo.getBlockControllerClassName();
            if (controllerClass != null) {
                String fullControllerClassPkg = String.format(CONTROLLER_PKG, controllerClass);
                BlockViewController.registerController(blockType, fullControllerClassPkg);
            }
        }
    }

    public abstract Class getSettingClass();

    /**
     * registerBlock uses the returned string as the key in mBlockClassesByType.
     */
    public abstract String getType();

    /**
     * Template-expanded and never null. getValueForKey returns the raw, unexpanded value instead.
     */
    public String getAttribute(String attrName) {
        return Util.blankIfNull(expandKey(attrName));
    }

    public void putAttribute(String attrName, String attrValue) {
        mAttributesMap.put(attrName, attrValue);
    }

    public LinkedList<Setting> getSettings() {
        return mSettings;
    }

    public void addSetting(Setting setting) {
        mSettings.add(setting);
    }

    @Override
    public String getTrackingType() {
        return "b";
    }

    @Override
    public String getTrackingID() {
        // Tracking uses the "b" type with the block id as the identifier, which is blank when
        // there is no "id".
        return getBlockID();
    }

    public int getHighlightFillColor() {
        // Expanded before parsing, so a colour may come from a template.
        return Util.parseColor(expandKey("highlightedFillColor"));
    }

    public String getBlockID() {
        // Read raw, without template expansion, unlike most getters here.
        return Util.blankIfNull(mAttributesMap.get("id"));
    }

    public String getName() {
        return Util.blankIfNull(mAttributesMap.get("name"));
    }

    public int getRowBackgroundColor() {
        return Util.parseColor(expandKey("rowBackgroundColor"));
    }

    public String getBackgroundImage() {
        return expandKey("backgroundImage");
    }

    public String getBackgroundImageCrop() {
        return Util.blankIfNull(expandKey("backgroundImageCrop"));
    }

    public String getBackgroundImageGravity() {
        return Util.blankIfNull(expandKey("backgroundImageGravity"));
    }

    public int getFillColor() {
        return Util.parseColor(expandKey("fillColor"));
    }

    public boolean hasAlphaFillColor() {
        // Nine characters matches the alpha form "#80FF0000"; the seven-character "#FF0000"
        // returns false, and so does a missing key.
        String fillColor = expandKey("fillColor");
        return (fillColor != null) && (fillColor.length() == 9);
    }

    public int getHeight() {
        return getHeight(true);
    }

    /**
     * Shared by getHeight() with scaling on. Subclasses can ask for the unscaled number.
     */
    protected int getHeight(boolean scale) {
        String height = expandKey("height");
        // A percentage such as "50%" goes to Util.getHeight and skips scaling whatever the flag
        // says.
        if (height != null && height.endsWith("%")) {
            return Util.getHeight(height);
        }
        if (scale) {
            // A numeric string such as "120" is scaled through AppResource. Missing or invalid
            // text gives whatever Util.zeroIfNotValid returns for it.
            return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(height));
        } else {
            return Util.zeroIfNotValid(height);
        }
    }

    public int getDefaultHeight() {
        // A true "flexibleHeight" gives the Android wrap-content constant; otherwise the height is
        // 100 scaled units.
        return Util.getBool(expandKey("flexibleHeight"))
                ? LayoutParams.WRAP_CONTENT
                : AppResource.getInstance().getScaledDimension(100);
    }

    public DataSourcePath getNavigationDatasource() {
        return new DataSourcePath(expandKey("navigationDataSource"));
    }

    public boolean allowsNavigation() {
        return Util.getBool(expandKey("allowNavigation"));
    }

    public String getPullDowntoRefreshImage() {
        return Util.blankIfNull(expandKey("pullDownToRefreshImage"));
    }

    public String getRefreshPullText() {
        return Util.blankIfNull(expandKey("refreshPullText"));
    }

    public FontSpec getReleaseTextSpec() {
        return new FontSpec(expandKey("releaseTextFont"));
    }

    public FontSpec getPullTextSpec() {
        return new FontSpec(expandKey("pullTextFont"));
    }

    public String getRefreshReleaseText() {
        return Util.blankIfNull(expandKey("refreshReleaseText"));
    }

    public String getValueForKey(String key) {
        return Util.blankIfNull(mAttributesMap.get(key));
    }

    /**
     * A missing key passes null into Template.expand, so callers handle a null result where they
     * need to (hasAlphaFillColor, expandFontSpec).
     */
    protected String expandKey(String key) {
        return Template.expand(mAttributesMap.get(key));
    }

    protected String expandKey(String key, String position) {
        return Template.expand(mAttributesMap.get(key), position);
    }

    /**
     * Empty or missing gives null. A value that already holds "[[" is expanded as it stands; a
     * bare path such as "feed/items/title" is wrapped as "[[ds:feed/items/title]]" and then
     * expanded.
     */
    protected String expandField(String field) {
        final String attribute = mAttributesMap.get(field);

        return TextUtils.isEmpty(attribute)
                ? null
                : attribute.contains("[[")
                ? expandKey(field)
                : Template.expand(String.format("[[ds:%s]]", attribute));
    }

    protected boolean expandBool(String key) {
        return Util.getBool(expandKey(key));
    }

    protected int expandColor(String key) {
        return Util.parseColor(expandKey(key));
    }

    /**
     * Returns null for a missing value, unlike getBadgeFontSpec and the pull-text getters, which
     * always build a FontSpec.
     */
    protected FontSpec expandFontSpec(String key) {
        final String value = expandKey(key);
        return value != null
                ? new FontSpec(value)
                : null;
    }

    /**
     * For example, with block name "main" and "count" this gives "main.count"; with no name it
     * gives ".count".
     */
    public String flashKeyWithName(String name) {
        return getName() + "." + name;
    }

    public String getParentContainerBlockId() {
        return mParentContainerBlockId;
    }

    public void setParentContainerBlockId(String parentContainerBlockId) {
        this.mParentContainerBlockId = parentContainerBlockId;
    }

    public int getPaddingLeft() {
        // Every padding is expanded, parsed and then scaled. The badge positions below are not
        // scaled.
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginLeft")));
    }

    public int getPaddingTop() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginTop")));
    }

    public int getPaddingRight() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginRight")));
    }

    public int getPaddingBottom() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginBottom")));
    }

    public boolean hasPadding() {
        // Expands and scales all four margins on each call.
        return getPaddingLeft() > 0 || getPaddingTop() > 0 || getPaddingRight() > 0 || getPaddingBottom() > 0;
    }

    public DataSourcePath getBadgeDataSourcePath() {
        // Template-expanded before wrapping. An empty result gives null rather than an empty path.
        final String dsPath = getAttribute("badgeDataSource");
        return TextUtils.isEmpty(dsPath) ? null : new DataSourcePath(dsPath);
    }

    public String getBadgeFormatExpression() {
        return getAttribute("badgeValue");
    }

    public String getBadgeBackgroundImage() {
        return expandKey("badgeBackgroundImage");
    }

    public int getBadgePositionTop() {
        // An empty or missing value gives -1, which keeps "unset" apart from an explicit "0". For
        // example "12" gives 12, unscaled.
        final String pos = expandKey("badgePositionTop");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public int getBadgePositionLeft() {
        final String pos = expandKey("badgePositionLeft");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public int getBadgePositionBottom() {
        final String pos = expandKey("badgePositionBottom");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public int getBadgePositionRight() {
        final String pos = expandKey("badgePositionRight");
        return TextUtils.isEmpty(pos) ? -1 : Util.zeroIfNotValid(pos);
    }

    public FontSpec getBadgeFontSpec() {
        return new FontSpec(expandKey("badgeFontSpec"));
    }

    public boolean isMiddleBlock() {
        return mIsMiddleBlock;
    }

    public void setIsMiddleBlock(boolean isMiddleBlock) {
        this.mIsMiddleBlock = isMiddleBlock;
    }

    /**
     * Collects "segment/segment" data-source keys from every ds or dsv placeholder in the map
     * values. Duplicates collapse in the set.
     */
    public static Set<String> getDataSourcePathsForMap(Map<String, String> attributesMap) {
        Set<String> paths = new HashSet<String>();
        Matcher myMatcher = null;
        for (String value : attributesMap.values()) {
            // One Matcher is reused for every value through reset, so only one is allocated per
            // call.
            if (myMatcher == null) {
                myMatcher = dsPattern.matcher(value);
            } else {
                myMatcher.reset(value);
            }
            while (myMatcher.find()) {
                if (myMatcher.groupCount() == 1) {
                    String ds = myMatcher.group(1);
                    if (ds != null) {
                        // The check is on the whole value, so once "dsv:" appears anywhere in it,
                        // every match in that value goes through dsvToDsString, including plain ds
                        // matches.
                        if (value.contains("dsv:")) {
                            ds = TemplateExpander.dsvToDsString(ds);
                        }
                        paths.add(ds);
                    }
                }
            }
        }
        return paths;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getDataSourcePaths() {
        Set<String> paths = new HashSet<String>();
        // Added whole and unexpanded, not cut down to two segments as the pattern matches are.
        String dsPath = mAttributesMap.get("dataSource");
        if (dsPath != null) {
            paths.add(dsPath);
        }

        paths.addAll(getDataSourcePathsForMap(mAttributesMap));

        for (Setting setting : getSettings()) {
            paths.addAll(setting.getDataSourcePaths());
        }

        // Both branches return a new list. Its order follows the HashSet and is unspecified.
        return paths.size() > 0 ? new ArrayList<String>(paths) : new ArrayList<String>();
    }

    /**
     * Property paths named by autoProp placeholders across all attribute values; an empty capture
     * adds "".
     */
    public Set<String> getBoundPropertyPaths() {
        Set<String> paths = new HashSet<String>();
        Matcher myMatcher = null;
        for (String value : mAttributesMap.values()) {
            if (myMatcher == null) {
                myMatcher = autoPropPattern.matcher(value);
            } else {
                myMatcher.reset(value);
            }
            while (myMatcher.find()) {
                paths.add(myMatcher.group(1));
            }
        }
        return paths;
    }

    public boolean showsDataLoadingIndicator() {
        return Util.getBool(expandKey("showDataLoadingIndicator"));
    }

    /**
     * Like getDataSourcePaths but scans for "nds:" references and does no dsv conversion. The raw
     * "dataSource" and the settings' paths are still included.
     */
    public List<String> getNonDependentDataSourcePaths() {
        Set<String> paths = new HashSet<String>();
        String dsPath = mAttributesMap.get("dataSource");
        if (dsPath != null) {
            paths.add(dsPath);
        }
        Matcher myMatcher = null;
        for (String value : mAttributesMap.values()) {
            if (myMatcher == null) {
                myMatcher = nonDsPattern.matcher(value);
            } else {
                myMatcher.reset(value);
            }
            while (myMatcher.find()) {
                if (myMatcher.groupCount() == 1) {
                    paths.add(myMatcher.group(1));
                }
            }
        }
        for (Setting setting : getSettings()) {
            paths.addAll(setting.getDataSourcePaths());
        }
        return new ArrayList<String>(paths);
    }

    @Override
    public String getDescription() {
        String desc = getClass().getSimpleName();
        for (String key : mAttributesMap.keySet()) {
            desc += " " + key + "=\"" + mAttributesMap.get(key) + "\"";
        }
        desc += super.getDescription();
        for (Setting setting : mSettings) {
            desc += "\n " + setting.getDescription();
        }
        return desc;
    }

    /**
     * Filled by the static block at the end, keyed by each entry's type string.
     */
    public static final Map<String, BlockInfo> BLOCK_INFO_MAP;

    /**
     * Each entry pairs a type string with a short block class name and a short controller class
     * name, which is null when no controller is registered.
     */
    private enum BlockInfo {

        ActionSheet("actionSheet", "ActionSheetBlock", null),
        Dialog("dialog", "DialogBlock", null),
        WidgetButton("androidWidgetButton", "WidgetButtonBlock", null),
        WidgetImage("androidWidgetImage", "WidgetImageBlock", null),
        WidgetText("androidWidgetText", "WidgetTextBlock", null),

        Unimplemented("unimplemented", "UnimplementedBlock", "UnimplementedController"),
        ActionBar("actionBar", "ActionBarBlock", "ActionBarController"),
        AdMarvelAd("adMarvelAd", "AdMarvelAdBlock", "AdMarvelAdController"),
        ArImageOverlay("arImageOverlay", "ARImageOverlayBlock", "ARImageOverlayController"),
        AudioPlayer("audioPlayer", "AudioBlock", "AudioPlayerController"),

        Button("button", "ButtonBlock", "ButtonController"),
        Button_4_01(BUTTON_4_01, "Button_4_01Block", "Button_4_01Controller"),
        Button_4_02(BUTTON_4_02, "Button_4_02Block", "Button_4_02Controller"),
        ButtonRow("buttonRow", "ButtonRowBlock", "ButtonRowController"),
        CardStack(CARD_STACK, "CardStackBlock", "CardStackController"),
        Carousel("carousel", "CarouselBlock", "CarouselController"),
        CategoryList("categoryList", "CategoryListBlock", "CategoryListController"),
        Chart(CHART_BLOCK, "ChartBlock", "ChartBlockController"),
        ChatComment("chatComment", "ChatCommentBlock", "ChatCommentController"),
        ChatDisplay("chatDisplay", "ChatDisplayBlock", "ChatDisplayController"),
        CheckboxRow(CHECKBOX_ROW, "CheckboxRowBlock", "CheckboxRowController"),
        CircularCarousel("circularCarousel3D", "CircularCarouselBlock", "CircularCarouselController"),
        CompositeImage("compositeImage", "CompositeImageBlock", "CompositeImageController"),
        Container("container", "ContainerBlock", "ContainerController"),
        CoverFlow("carousel3D", "CoverFlowBlock", "CoverFlowController"),

        DateBar(DATE_BAR, "DateBarBlock", "DateBarController"),
        DatabaseImage("databaseImage", "DatabaseImageBlock", "DatabaseImageController"),
        EmbedderBrowser("embeddedBrowser", "EmbeddedBrowserBlock", "EmbeddedBrowserController"),
        Empty("empty", "EmptyBlock", "EmptyController"),
        ExpandableList("expandableList", "ExpandableListBlock", "ExpandableListController"),
        FavoriteList(FAVORITE_LIST, "FavoritesListBlock", "FavoritesListController"),
        FavoritesListLayout(FAVORITE_LIST_LAYOUT, "FavoritesListLayoutBlock", "FavoritesListLayoutController"),
        FavoriteListOld(FAVORITE_LIST_OLD, "FavoritesListOldBlock", "FavoritesListOldController"),
        FormatInput("formInput", "FormInputBlock", "FormInputController"),

        GoogleAd("googleAd", "GoogleAdBlock", "GoogleAdController"),
        GoogleAdLegacy("googleAdLegacy", "GoogleAdLegacyBlock", "GoogleAdLegacyController"),
        GoogleDFPAd("googleDfpAd", "GoogleDFPAdBlock", "GoogleDFPAdController"),

        HeadlineList("headlineList", "HeadlineListBlock", "HeadlineListController"),
        HorizontalList("horizontalList", "HorizontalListBlock", "HorizontalListController"),
        HorizontalPanel("horizontalPanel", "HorizontalPanelBlock", "HorizontalPanelController"),
        Html("html", "HtmlBlock", "HtmlController"),
        IteratingHtml(ITER_HTML, "IteratingHtmlBlock", "IteratingHtmlController"),
        Image("image", "ImageBlock", "ImageController"),
        Image_V04_01(IMAGE_V4_01, "ImageV4_01Block", "ImageV4_01Controller"),
        /**
         * The three gallery entries share one block class and differ only in controller.
         */
        ImageGallery("imageGallery", "ImageGalleryBlock", "ImageGalleryController2"),
        ImageGalleryInterstitialAd(IMAGEGALLERY_INTERSTITIAL, "ImageGalleryBlock", "ImageGalleryInterstitialAdController"),
        ImageGalleryRhythm(IMAGEGALLERY_RHYTHM, "ImageGalleryBlock", "ImageGalleryRhythmController"),

        ListBlock("list", "ListBlock", "ListController"),
        /**
         * Shares ListController with the plain list entry but has its own block class.
         */
        ListHtml(LIST_HTML, "ListHtmlBlock", "ListController"),
        StackLayout(STACK_LAYOUT, "LinearLayoutBlock", "LinearLayoutController"),
        StackLayout_4_10(STACK_LAYOUT_4_10, "StackLayout_4_10Block", "StackLayout_4_10Controller"),
        LocationsList("locationsList", "LocationsListBlock", "LocationsListController"),
        Map("map", "MapBlock", "MapController"),
        MasterDetail("masterDetailLayout", "MasterDetailBlock", "MasterDetailController"),
        MultiPanel(MULTI_PANEL, "MultiPanelBlock", "MultiPanelController"),
        NBCChatComment("nbcChatComment", "NBCChatCommentBlock", "NBCChatCommentController"),
        NBCLogin("nbcLogin", "NBCLoginBlock", "NBCLoginController"),

        PageIndicator("pageIndicator", "PageIndicatorBlock", "PageIndicatorController"),
        PagedCarousel("pagedCarousel", "PagedCarouselBlock", "PagedCarouselController"),
        PatternLayout("patternLayout", "PatternLayoutBlock", "PatternLayoutController"),
        PatternLayoutV02("patternLayoutV4.1", "PatternLayoutV04_01Block", "PatternLayoutV04_01Controller"),
        Picker("picker", "PickerBlock", "PickerController"),
        PhoneSettings("phoneSettings", "PhoneSettingsBlock", "PhoneSettingsController"),
        RhythmAd("rhythmAd", "RhythmAdBlock", "RhythmAdController"),
        RemoteQuery("remoteQuery", "RemoteQueryBlock", "RemoteQueryController"),
        SearchBar("searchBar", "SearchBarBlock", "SearchBarController"),
        Selector(SELECTOR, "SelectorBlock", "SelectorController"),
        Slider("sliderV2", "SliderBlock", "SliderBlockController"),
        Slot("slotMachine", "SlotMachineBlock", "SlotMachineController"),
        StaticLayout("staticLayout", "StaticLayoutBlock", "StaticLayoutController"),
        StaticLayoutV02("canvasV4.1", "StaticLayoutV04_01Block", "StaticLayoutV04_01Controller"),
        StaticLayoutV03("canvasV4.11", "StaticLayoutV04_11Block", "StaticLayoutV04_11Controller"),

        TabBar("tabBar", "TabBarBlock", "TabBarController"),
        TabBarData(TABBAR_DATA, "TabBarDataBlock", "TabBarDataController"),
        TabbedContainer("tabbedContainer", "TabbedContainerBlock", "TabbedContainerController"),
        Tabs("tabs", "TabsBlock", "TabsController"),
        Text(TEXT, "TextBlock", "TextController"),
        Text_4_10(TEXT_4_01, "Text_4_01Block", "Text_4_01Controller"),
        TextInput("textInput", "TextInputBlock", "TextInputController"),
        TextInputKeypad(TEXT_INPUT_KEYPAD, "TextInputKeypadBlock", "TextInputKeypadController"),
        TextList("textList", "TextListBlock", "TextListController"),
        Thumbnails("thumbnails", "ThumbnailsBlock", "ThumbnailsController"),
        Timeline("timeline", "TimelineBlock", "TimelineController"),
        TitleBar("titleBar", "TitleBarBlock", "TitleBarController"),
        TimeShynchronizer(TIME_SYNCHRONIZER, "TimeSynchronizerBlock", "TimeSynchronizerController"),
        ToDoList("toDoList", "ToDoListBlock", "ToDoListController"),
        ToolBar(TOOLBAR, "ToolBarBlock", "ToolBarController"),
        UStreamVideo("uStreamVideo", "UStreamVideoBlock", "UStreamVideoController"),

        YOCAd("yocAd", "YOCAdBlock", "YOCAdController"),
        VerticalPanel("blockList", "VerticalPanelBlock", "VerticalPanelController"),
        VerticalSizer(VERTICAL_SIZER, "VerticalSizerBlock", "VerticalSizerController"),
        Video("video", "VideoBlock", "VideoController"),
        VideoAd("videoAd", "VideoAdBlock", "VideoAdController"),
        VideoEmbedded("video2", "VideoEmbeddedBlock", "VideoEmbeddedController"),
        ZoomableImage("zoomableImage", "ZoomableImageBlock", "ZoomableImageController");

        private String blockType;

        private String blockClassName;

        private String blockControllerClassName;

        BlockInfo(String blockType, String blockClassName, String blockControllerClassName) {
            this.blockType = blockType;
            this.blockClassName = blockClassName;
            this.blockControllerClassName = blockControllerClassName;
        }

        public String getBlockType() {
            return blockType;
        }

        public String getBlockClassName() {
            return blockClassName;
        }

        public String getBlockControllerClassName() {
            return blockControllerClassName;
        }
    }

    static {
        // Runs after the enum constants exist. Each type string becomes a key, and a repeated type
        // would keep only the later entry.
        BlockInfo[] blockInfoList = BlockInfo.values();
        BLOCK_INFO_MAP = new HashMap<String, BlockInfo>();
        for (BlockInfo blockInfo : blockInfoList) {
            BLOCK_INFO_MAP.put(blockInfo.getBlockType(), blockInfo);
        }
    }
}
