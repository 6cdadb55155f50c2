package com.ixmeto.android.americantop40.managers;

import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.URLRequest;
import com.ixmeto.android.americantop40.util.URLRequestDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * LogMgr is a wrapper for logging to a file or android logging system.
 *
 */
public class LogMgr implements URLRequestDelegate {

    private static final String CLASS_TAG = LogMgr.class.getSimpleName();
    private static final String SERVER_HOST = "builder.example";
    private static final String SERVER_ADHOC_HOST = "builder.staging.example";
    private static final String SERVER_UPLOAD_PATH = "/app/uploads/android";
    private static final String LOG_FILE_NAME = "console.txt";
    private static final String ERROR_DELIMITER = ": ";
    /**
     * Reading stops once the text passes this many chars. With 8192-char reads, the upload can
     * reach up to 72192 chars.
     */
    private static final int MAX_LOG_FILE_SIZE = 64000;

    /**
     * Tag for all app log output, built from the last package segment. Example: com.example.app
     * gives "log_app".
     */
    public final static String APPLICATION_LOG_PREFIX = "log_" + getLastPackageString();
    /**
     * Ad hoc builds pass every level through isLoggable. Other builds pass only WARN and above.
     */
    private final static int LOG_LEVEL = AppResource.getInstance().isAdHocBuild() ? Log.VERBOSE : Log.WARN;

    /**
     * These static fields call AppResource.getInstance() at class load, so that instance must
     * exist before LogMgr is first used.
     */
    private static final String SD_LOG_PATH_FILE = AppResource.SD_CARD_TMP_PATH + "/" + AppResource.getInstance().getPackageName() + "." + APPLICATION_LOG_PREFIX;

    private static FileHandler FILE_HANDLER = null;

    private static Logger LOGGER = null;

    private static final String getLastPackageString() {
        String packageName = AppResource.getInstance().getPackageName();
        // With no period, lastIndexOf returns -1 and the whole name is returned.
        int period = packageName.lastIndexOf(".");
        return packageName.substring(period + 1, packageName.length());
    }

    /**
     *
     * @param priority PRIORITY
     * @return true, if is loggable
     */
    public static boolean isLoggable(int priority) {
        return (priority >= LOG_LEVEL);
    }


    public void uploadLogFile() {
        Process mLogcatProc = null;
        BufferedReader reader = null;
        try {
            // -d dumps the buffer and exits, so the read loop ends. The filter keeps
            // AndroidRuntime errors and this app's tag at info or above; *:S silences everything
            // else. "time" adds timestamps.
            mLogcatProc = Runtime.getRuntime().exec(
                    new String[] {"logcat", "-dv", "time", "AndroidRuntime:E " + APPLICATION_LOG_PREFIX + ":I" + " *:S"}
            );

            reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

            // try to limit the number of errors returned to roughly the number that will fit
            StringBuilder data = new StringBuilder();
            char[] buf = new char[8192];
            int amt = reader.read(buf);
            while (amt > 0) {
                data.append(buf, 0, amt);

                if (data.length() > MAX_LOG_FILE_SIZE) break;

                amt = reader.read(buf);
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("udid", AppResource.DEVICE_ID));
            nameValuePairs.add(new BasicNameValuePair("app", AppResource.getInstance().getApp().getAppID()));
            nameValuePairs.add(new BasicNameValuePair("file", LOG_FILE_NAME));
            nameValuePairs.add(new BasicNameValuePair("data", data.toString()));

            // The host is the dictionary value "logUploadBase" when set (scheme and host, e.g. a
            // local server), else it depends on the build type. The file name is sent both in the
            // query string and as a form field.
            String base = DictMgr.getInstance().getDictValueForKey("logUploadBase");
            URLRequest log = new URLRequest(
                    (base != null && base.length() > 0 ? base : "https://" +
                            (AppResource.getInstance().isAdHocBuild() ? SERVER_ADHOC_HOST : SERVER_HOST)) +
                            SERVER_UPLOAD_PATH + "?file=" + LOG_FILE_NAME, nameValuePairs, false);
            // Only failures are reported back, as a warning. A successful upload has no effect
            // here.
            log.start(this);

        } catch (IOException e) {
            warn(CLASS_TAG, e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { }
            if (mLogcatProc != null) mLogcatProc.destroy();
        }

    }

    @Override
    public void failedWithError(URLRequest u, String error) {
        warn(CLASS_TAG, "log upload failed with error " + error);
    }

    @Override
    public void finishWithData(URLRequest u, StringBuilder requestData) {
    }

    @Override
    public void finishWithFile(String filename) {
    }

    /**
     * Logs an exception to the log at severe level.
     *
     * @param classTag
     * @param e
     */
    public static void warn(String classTag, Exception e) {
        // Exceptions passed to warn are logged at SEVERE, the same as error.
        log(Level.SEVERE, classTag + ERROR_DELIMITER + Log.getStackTraceString(e));
    }

    /**
     * Logs an information message to the log.
     *
     * @param classTag
     * @param e
     */
    public static void info(String classTag, Exception e) {
        // info, debug and verbose write straight to logcat and never reach the log file.
        if (LogMgr.isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(APPLICATION_LOG_PREFIX, classTag + ERROR_DELIMITER + Log.getStackTraceString(e));
        }
    }

    /**
     * Logs a debug message to the log.
     *
     * @param classTag
     * @param e
     */
    public static void debug(String classTag, Exception e) {
        if (LogMgr.isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(APPLICATION_LOG_PREFIX, classTag + ERROR_DELIMITER + Log.getStackTraceString(e));
        }
    }

    /**
     * Logs an error to the log.
     *
     * @param classTag
     * @param e
     */
    public static void error(String classTag, OutOfMemoryError e) {
        log(Level.SEVERE, classTag + ERROR_DELIMITER + Log.getStackTraceString(e));
    }


    public static void error(String classTag, String clue, Exception e) {
        log(Level.SEVERE, classTag + ":  " + clue + ":  StackTrace: " + Log.getStackTraceString(e));
    }

    /**
     * Logs an exception to the log.
     *
     * @param classTag
     * @param e
     */
    public static void error(String classTag, Exception e) {
        log(Level.SEVERE, classTag + ERROR_DELIMITER + Log.getStackTraceString(e));
    }

    /**
     * Logs a warning message to the log.
     *
     * @param classTag
     * @param message
     */
    public static void warn(String classTag, String message) {
        log(Level.WARNING, classTag + ERROR_DELIMITER + message);
    }

    /**
     * Logs an information message to the log.
     *
     * @param classTag
     * @param message
     */
    public static void info(String classTag, String message) {
        if (LogMgr.isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(APPLICATION_LOG_PREFIX, classTag + ERROR_DELIMITER + message);
        }
    }

    /**
     * Logs an verbose level message to the log.
     *
     * @param classTag
     * @param message
     */
    public static void verbose(String classTag, String message) {
        if (LogMgr.isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(APPLICATION_LOG_PREFIX, classTag + ERROR_DELIMITER + message);
        }
    }

    /**
     * Logs a debug message to the log.
     *
     * @param classTag
     * @param message
     */
    public static void debug(String classTag, String message) {
        if (LogMgr.isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(APPLICATION_LOG_PREFIX, classTag + ERROR_DELIMITER + message);
        }
    }

    /**
     * Logs an error to the log.
     *
     * @param classTag
     * @param message
     */
    public static void error(String classTag, String message) {
        log(Level.SEVERE, classTag + ERROR_DELIMITER + message);
    }

    /**
     * Log the error to a file or to the android logging system.
     *
     * @param level Log Level
     * @param message Message
     */
    public static void log(Level level, String message) {
        // Each call first tries to attach the file handler, so file logging starts with the first
        // message after the card is mounted.
        handleSDCardMount();
        // log to file handler or console
        if (LOGGER != null) {
            LOGGER.log(level, message);

        } else {
            // Without a logger, only SEVERE and WARNING reach logcat. Other levels are dropped.
            if (level == Level.SEVERE) {
                android.util.Log.e(APPLICATION_LOG_PREFIX, message);

            } else if (level == Level.WARNING) {
                android.util.Log.w(APPLICATION_LOG_PREFIX, message);
            }
        }
    }

    /**
     * Handle sd card mount. Sets up the logger file handler if the SD Card is mounted.
     *
     */
    public static synchronized void handleSDCardMount() {
        try {
            // if the SD Card is mounted then setup the logger file handler, else use android logging.
            if (FILE_HANDLER == null &&
                    AppResource.getInstance().isSDCardMounted()) {

                // ensure the tmp path exists
                File file = new File(AppResource.SD_CARD_TMP_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Appends to one file capped near 65000 bytes. With a count of 1, no backup file
                // is kept when the limit is reached.
                FILE_HANDLER = new FileHandler(SD_LOG_PATH_FILE, 65000, 1, true);
                // Records below WARNING are not written to the file.
                FILE_HANDLER.setLevel(Level.WARNING);

                // The logger is created once and reused. Each new mount adds a fresh handler to
                // it.
                if (LOGGER == null) {
                    LOGGER = Logger.getLogger(SD_LOG_PATH_FILE);
                }

                if (FILE_HANDLER != null) {
                    LOGGER.addHandler(FILE_HANDLER);
                }
            }
        } catch (IOException e) {
            // FILE_HANDLER stays null, so the next log call tries again.
            if (LogMgr.isLoggable(android.util.Log.INFO)) {
                android.util.Log.i(CLASS_TAG, "Cannot open file handler: " + SD_LOG_PATH_FILE);
            }
        }
    }

    /**
     * Handle sd card unmount. Closes the file handler used by the logger.
     */
    public static synchronized void handleSDCardUnmount() {
        // Closing and clearing the handler lets handleSDCardMount open a new one on the next
        // mount.
        if (FILE_HANDLER != null) {
            if (LOGGER != null) {
                LOGGER.removeHandler(FILE_HANDLER);
            }
            FILE_HANDLER.close();
            FILE_HANDLER = null;
        }
    }
}
