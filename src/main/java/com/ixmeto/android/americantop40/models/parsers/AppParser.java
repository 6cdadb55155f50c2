package com.ixmeto.android.americantop40.models.parsers;

import android.content.res.AssetManager;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.PrimaryTable;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;
import com.ixmeto.android.americantop40.datasource.local.LocalField;
import com.ixmeto.android.americantop40.datasource.local.LocalPrimaryTable;
import com.ixmeto.android.americantop40.datasource.remote.RemoteDataSource;
import com.ixmeto.android.americantop40.datasource.remote.RemoteField;
import com.ixmeto.android.americantop40.datasource.remote.RemotePrimaryTable;
import com.ixmeto.android.americantop40.datasource.remote.RemoteSecondaryTable;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.models.other.EventHandler;
import com.ixmeto.android.americantop40.models.other.Nav;
import com.ixmeto.android.americantop40.models.other.Segment;
import com.ixmeto.android.americantop40.models.other.scripts.ESEventScripts;
import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.reporting.ReportingMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app definition and builds the App model from it.
 *
 * The definition and any data files packaged with it (e.g. local data source databases "<id>.db")
 * ship in the asset folder "app" and are copied into AppResource.getDocumentsAppDir(), where the
 * local data sources expect their databases. The definition is XML read with GenericParser:
 * attributes carry the values, child elements the structure (app > datasource, nav, view,
 * block, reporting, scriptList; view > segment > block; events as event name="..." > script).
 */
public class AppParser
{
    private static final String CLASSTAG = AppParser.class.getSimpleName();
    private static final String ASSET_DIR = "app";
    private static final String APP_FILE = "app.xml";

    /**
     * Removes the copied definition and data files, so an install or update starts from the ones
     * packaged with the new version.
     */
    public static void clearOldDocs()
    {
        File[] files = new File(AppResource.getDocumentsAppDir()).listFiles();
        if (files != null)
        {
            for (File file : files)
                file.delete();
        }
    }

    /**
     * Ad hoc builds ask only when an update server is configured, and none is, so there is never
     * a newer definition on a server.
     */
    public static boolean checkIfNewUpdateOnServer()
    {
        return false;
    }

    /**
     * Prepares the documents folder: copies the packaged definition (unless useServerCopy keeps
     * the copy already there) and every packaged data file that is not there yet, so data written
     * to a database survives launches until clearOldDocs.
     */
    public static void parseAppJson(boolean useServerCopy)
    {
        AssetManager assets = AppResource.getInstance().getAssets();
        new File(AppResource.getDocumentsAppDir()).mkdirs();

        try
        {
            for (String name : assets.list(ASSET_DIR))
            {
                File target = new File(AppResource.getDocumentsAppPathForFile(name));
                if (target.exists() && (useServerCopy || !APP_FILE.equals(name)))
                    continue;

                InputStream in = assets.open(ASSET_DIR + "/" + name);
                try
                {
                    OutputStream out = new FileOutputStream(target);
                    try
                    {
                        copy(in, out);
                    }
                    finally
                    {
                        out.close();
                    }
                }
                finally
                {
                    in.close();
                }
            }
        }
        catch (IOException e)
        {
            LogMgr.error(CLASSTAG, "Copying the app definition failed", e);
        }
    }

    public static boolean hadParseError()
    {
        return new GenericParser().hadParseError();
    }

    public static int getErrorLineNumber()
    {
        return new GenericParser().getErrorLineNumber();
    }

    /**
     * Builds a new App from the definition copied by parseAppJson. On a missing or malformed
     * definition no App is made; hadParseError tells the two apart.
     */
    public static void parseXML(AppResource appResource)
    {
        HashMap root = null;
        try
        {
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(AppResource.getDocumentsAppPathForFile(APP_FILE));
            try
            {
                copy(in, xml);
            }
            finally
            {
                in.close();
            }

            HashMap doc = GenericParser.parseXml(xml.toString("UTF-8"));
            if (doc != null && doc.get("app") instanceof HashMap)
                root = (HashMap) doc.get("app");
        }
        catch (IOException e)
        {
            LogMgr.error(CLASSTAG, e);
        }

        if (root == null)
        {
            LogMgr.error(CLASSTAG, "No app definition read");
            return;
        }

        appResource.resetApp();
        App app = appResource.getApp(attributes(root));

        // Named lists go first: addEvent looks into the lists that script_run_after scripts run.
        for (HashMap list : children(root, "scriptList"))
        {
            List<Map<String, String>> scripts = new ArrayList<Map<String, String>>();
            for (HashMap script : children(list, "script"))
                scripts.add(attributes(script));

            // Stored under the key RunAfterScript looks up: "custom" + Capitalised name.
            String name = attributes(list).get("name");
            if (name != null && name.length() > 0)
                ESEventScripts.addEventScript("custom" + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase(), scripts);
        }

        for (HashMap dsMap : children(root, "datasource"))
            app.putDataSource(parseDataSource(dsMap));

        for (HashMap reportingMap : children(root, "reporting"))
        {
            ReportingMgr mgr = ReportingMgr.getReportingMgr(attributes(reportingMap));
            // A reparse (startApp runs again) must not register a second manager of a type.
            if (mgr == null || TrackingMgr.getInstance().getReportingMgrByType(mgr.getType()) != null)
                continue;

            for (HashMap var : children(reportingMap, "var"))
                mgr.addReportingData(attributes(var));
            TrackingMgr.getInstance().addReportingMgr(mgr);
        }

        // getNav must get a map once; later getNav(null) calls return this Nav.
        List<HashMap> navs = children(root, "nav");
        HashMap navMap = navs.isEmpty() ? new HashMap() : navs.get(0);
        Nav nav = app.getNav(attributes(navMap));
        for (HashMap settingMap : children(navMap, "setting"))
            nav.addSetting(parseSetting(Setting.class, settingMap));

        // Blocks declared outside views (children of containers, sheets, popups) are only
        // registered; segments may name any block with ref="<block id>".
        for (HashMap blockMap : children(root, "block"))
            parseBlock(app, blockMap);

        for (HashMap viewMap : children(root, "view"))
        {
            ESView view = new ESView(attributes(viewMap));
            addEvents(view, viewMap);

            for (HashMap settingMap : children(viewMap, "setting"))
                view.addSetting(parseSetting(Setting.class, settingMap));

            for (HashMap segmentMap : children(viewMap, "segment"))
            {
                String anchor = attributes(segmentMap).get("anchor");
                Segment segment = new Segment(anchor);
                for (HashMap blockMap : children(segmentMap, "block"))
                {
                    String ref = attributes(blockMap).get("ref");
                    Block block = (ref != null) ? app.getBlockByBlockID(ref) : parseBlock(app, blockMap);
                    if (block != null)
                        segment.addBlock(block);
                    else
                        LogMgr.error(CLASSTAG, "Unknown block ref: " + ref);
                }
                view.putSegment(anchor, segment);
            }

            app.putView(view);
        }

        addEvents(app, root);
    }

    private static DataSource parseDataSource(HashMap dsMap)
    {
        boolean remote = "remote".equals(attributes(dsMap).get("type"));
        DataSource ds = remote ? new RemoteDataSource(attributes(dsMap)) : new LocalDataSource(attributes(dsMap));

        for (HashMap tableMap : children(dsMap, "table"))
        {
            PrimaryTable table = remote ? new RemotePrimaryTable(attributes(tableMap)) : new LocalPrimaryTable(attributes(tableMap));
            addFields(table, tableMap, remote);
            ds.addPrimaryTable(table);
        }

        if (remote)
        {
            for (HashMap tableMap : children(dsMap, "secondaryTable"))
            {
                RemoteSecondaryTable table = new RemoteSecondaryTable(attributes(tableMap));
                addFields(table, tableMap, true);
                ((RemoteDataSource) ds).addSecondaryTable(table);
            }
        }
        return ds;
    }

    private static void addFields(PrimaryTable table, HashMap tableMap, boolean remote)
    {
        for (HashMap fieldMap : children(tableMap, "field"))
            table.addField(remote ? new RemoteField(attributes(fieldMap)) : new LocalField(attributes(fieldMap)));
    }

    private static Block parseBlock(App app, HashMap blockMap)
    {
        Block block = Block.getBlockWithAttributes(attributes(blockMap));
        Class settingClass = block.getSettingClass();
        for (HashMap settingMap : children(blockMap, "setting"))
        {
            Setting setting = parseSetting(settingClass != null ? settingClass : Setting.class, settingMap);
            if (setting != null)
                block.addSetting(setting);
        }
        addEvents(block, blockMap);
        app.putBlock(block);
        return block;
    }

    private static Setting parseSetting(Class settingClass, HashMap settingMap)
    {
        Setting setting;
        try
        {
            setting = (Setting) settingClass.getConstructor(HashMap.class).newInstance(attributes(settingMap));
        }
        catch (Exception e)
        {
            LogMgr.error(CLASSTAG, "Setting class unusable: " + settingClass.getName(), e);
            return null;
        }
        addEvents(setting, settingMap);
        return setting;
    }

    private static void addEvents(EventHandler handler, HashMap element)
    {
        for (HashMap eventMap : children(element, "event"))
        {
            ArrayList<Script> scripts = new ArrayList<Script>();
            for (HashMap scriptMap : children(eventMap, "script"))
            {
                try
                {
                    // Unknown actions give null and are left out.
                    Script script = Script.getScriptWithDict(attributes(scriptMap));
                    if (script != null)
                        scripts.add(script);
                }
                catch (Exception e)
                {
                    LogMgr.error(CLASSTAG, e);
                }
            }
            handler.addEvent(attributes(eventMap).get("name"), scripts);
        }
    }

    /**
     * The element's attributes under their plain names (GenericParser stores them as ".name").
     */
    private static HashMap<String, String> attributes(HashMap element)
    {
        HashMap<String, String> attrs = new HashMap<String, String>();
        for (Object key : element.keySet())
        {
            if (((String) key).startsWith("."))
                attrs.put(((String) key).substring(1), (String) element.get(key));
        }
        return attrs;
    }

    /**
     * The child elements with this tag, in document order (GenericParser keeps a single child as
     * a map and repeated ones as a list).
     */
    private static List<HashMap> children(HashMap element, String tag)
    {
        List<HashMap> list = new ArrayList<HashMap>();
        Object value = element.get(tag);
        if (value instanceof HashMap)
            list.add((HashMap) value);
        else if (value instanceof ArrayList)
            list.addAll((ArrayList) value);
        return list;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
