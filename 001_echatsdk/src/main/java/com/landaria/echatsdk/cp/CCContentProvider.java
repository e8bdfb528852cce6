/*
 * Exposes SDK debug switches and version data to other processes through a content provider whose
 * authority is the host package name plus .echatsdk.ddcc. onCreate initialises the Utils library
 * and registers every path on the shared static UriMatcher, and insert and query then dispatch on
 * the matched code. insert writes DebugFlags values taken from ContentValues. query returns
 * MatrixCursor tables of library versions, current debug flags or the log directory. Only insert
 * and query are served; the other provider operations throw.
 */
package com.landaria.echatsdk.cp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.landaria.echatsdk.connect.Version;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;

import java.io.File;

public class CCContentProvider extends ContentProvider {

    public static final String TAG = "EChat_CCC";
    public static String appPackageName;

    /**
     * Registration must happen here, before any insert or query, because the static matcher starts
     * empty and unmatched URIs fall to the default branches. The authority depends on the host
     * package and is built at runtime from getPackageName(): package com.example gives
     * com.example.echatsdk.ddcc.
     */
    @Override
    public boolean onCreate() {
        final ContentProvider cp = this;
        // A failure to initialise Utils is only logged, and path registration below still runs.
        try {
            Application application = (Application) cp.getContext().getApplicationContext();
            Utils.init(application);
        } catch (Exception e) {
            Log.e(TAG, "onCreate init Utils error" ,e );
        }
        appPackageName = cp.getContext().getPackageName();
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, VERSION_PATH, VERSION_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, DEBUG_PATH, DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, BROADCAST_DEBUG_PATH, BROADCAST_DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, WEBSOCKET_DEBUG_PATH, WEBSOCKET_DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, CONNECT_DEBUG_PATH, CONNECT_DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, FILE_DEBUG_PATH, FILE_DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, HTTP_DEBUG_PATH, HTTP_DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, HTTP_BODY_TYPE_PATH, HTTP_BODY_TYPE_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, SHOW_LOG_HEAD_PATH, SHOW_LOG_HEAD_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, GET_DEBUG_PATH, GET_DEBUG_CODE);
        uriMatcher.addURI(appPackageName  + AUTHORITY_SUFFIX, GET_FILE_DEBUG_PATH, GET_FILE_DEBUG_PATH_CODE);
        return false;
    }


    /**
     * Delete, getType and update are not supported and throw UnsupportedOperationException for any
     * URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns a URI rather than a row id. Most switches return the inserted URI, while body type
     * and log head return the GetDebug URI. A null context, or any URI without an insert branch
     * (including the Version, GetDebug and GetFileDebugPath paths), gives null. A missing debug
     * value counts as false.
     */
    @SuppressLint("LogNotTimber")
    @Override
    public Uri insert(Uri uri, ContentValues value) {
        Log.i(TAG, "insert: " + uri + " , value :" + value);
        if (getContext() == null) {
            return null;
        }
        Uri notifyUrl = uri;
        int code = uriMatcher.match(uri);
        switch (code) {
            case DEBUG_CODE:
                // Boolean cases read the debug key. Every flag setter except the body type and log
                // head ones is followed by EChatSDK.setUpdate(true), and some cases also log the
                // new configuration.
                Boolean debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setDebugEnabled(debug == null ? Boolean.FALSE : debug);
                DebugFlags.logConfig();
                EChatSDK.setUpdate(true);
                break;
            case BROADCAST_DEBUG_CODE:
                debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setBroadcastDebug(debug == null ? Boolean.FALSE : debug);
                DebugFlags.logConfig();
                EChatSDK.setUpdate(true);
                break;
            case WEBSOCKET_DEBUG_CODE:
                 debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setWebsocketDebug(debug == null ? Boolean.FALSE : debug);
                EChatSDK.setUpdate(true);
                break;
            case FILE_DEBUG_CODE:
                debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setFileDebug(debug == null ? Boolean.FALSE : debug);
                DebugFlags.logConfig();
                EChatSDK.setUpdate(true);
                break;
            case HTTP_DEBUG_CODE:
                debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setHttpDebug(debug == null ? Boolean.FALSE : debug);
                EChatSDK.setUpdate(true);
                break;
            case CONNECT_DEBUG_CODE:
                debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setConnectDebug(debug == null ? Boolean.FALSE : debug);
                EChatSDK.setUpdate(true);
                break;
            case HTTP_BODY_TYPE_CODE:
                Integer bodyType;
                bodyType = value.getAsInteger(BODY_TYPE_KEY);
                // A missing body type is stored as 0.
                DebugFlags.setHttpBodyType(bodyType==null?0:bodyType);
                notifyUrl = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + appPackageName + AUTHORITY_SUFFIX + File.separator + GET_DEBUG_PATH);

                break;
            case SHOW_LOG_HEAD_CODE:
                debug = value.getAsBoolean(DEBUG_KEY);
                DebugFlags.setShowLogHead(debug == null ? Boolean.FALSE : debug);
                DebugFlags.logConfig();
                notifyUrl = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + appPackageName + AUTHORITY_SUFFIX + File.separator + GET_DEBUG_PATH);
                break;
            default:
                notifyUrl = null;
        }
        return notifyUrl;
    }

    /**
     * Authority suffix and path segments. Each path is registered under the package authority in
     * onCreate. Version, GetDebug and GetFileDebugPath are read by query; the rest are accepted
     * only by insert.
     */
    public static final String AUTHORITY_SUFFIX = ".echatsdk.ddcc";
    public static final String VERSION_PATH = "Version";
    public static final String DEBUG_PATH = "Debug";
    public static final String BROADCAST_DEBUG_PATH = "BroadcastDebug";
    public static final String FILE_DEBUG_PATH = "FileDebug";
    public static final String CONNECT_DEBUG_PATH = "ConnectDebug";
    public static final String WEBSOCKET_DEBUG_PATH = "WebsocketDebug";
    public static final String HTTP_DEBUG_PATH = "HTTPDebug";
    public static final String HTTP_BODY_TYPE_PATH = "HTTPBodyType";
    public static final String SHOW_LOG_HEAD_PATH = "ShowLogHead";
    public static final String GET_DEBUG_PATH = "GetDebug";
    public static final String GET_FILE_DEBUG_PATH = "GetFileDebugPath";

    /**
     * ContentValues keys read by insert: debug for on/off switches, and bodyType for the HTTP body
     * type integer.
     */
    public static final String DEBUG_KEY = "debug";
    public static final String BODY_TYPE_KEY = "bodyType";
    /**
     * Match codes returned by uriMatcher. They are distinct and none equals UriMatcher.NO_MATCH
     * (-1), so an unregistered URI always reaches a default branch.
     */
    public static final int VERSION_CODE = 1;
    public static final int DEBUG_CODE = 2;
    public static final int BROADCAST_DEBUG_CODE = 3;
    public static final int WEBSOCKET_DEBUG_CODE = 4;
    public static final int FILE_DEBUG_CODE = 5;
    public static final int HTTP_DEBUG_CODE = 6;
    public static final int HTTP_BODY_TYPE_CODE = 7;
    public static final int SHOW_LOG_HEAD_CODE = 8;
    public static final int CONNECT_DEBUG_CODE = 9;
    public static final int GET_DEBUG_CODE = 11;
    public static final int GET_FILE_DEBUG_PATH_CODE = 12;

    /**
     * Maps the paths under {@code <package>.echatsdk.ddcc} to the codes above.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Column layouts of the cursors that query builds: version rows, channel/status rows and a
     * single path column.
     */
    public static final String[] VERSION_COLUMNS = new String[]{"libName", "version"};
    public static final String[] DEBUG_COLUMNS = new String[]{"channel", "status"};
    public static final String[] FILE_PATH_COLUMNS = new String[]{"path"};

    /**
     * Builds an in-memory MatrixCursor for the three read paths and ignores projection, selection
     * and sort order. It returns null without a context and throws IllegalArgumentException for
     * any other URI, including the paths that insert handles.
     */
    @SuppressLint("LogNotTimber")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        LogUtils.iTag(TAG, "query -> " + uri);
        int code = uriMatcher.match(uri);
        if (getContext() == null) {
            return null;
        }
        Cursor cursor;
        switch (code) {
            case VERSION_CODE:
                MatrixCursor versionCursor = new MatrixCursor(VERSION_COLUMNS);
                versionCursor.addRow(new Object[]{"Core", EChatSDK.version()});
                versionCursor.addRow(new Object[]{"Connect", Version.version()});
                versionCursor.addRow(new Object[]{"Download", com.landaria.echatsdk.download.Version.version()});
                // The Real row holds a fixed string, while the other rows come from each library's
                // version() method.
                versionCursor.addRow(new Object[]{"Real", "1.3.4.0"});
                cursor = versionCursor;
                break;
            case GET_DEBUG_CODE:
                MatrixCursor debugCursor = new MatrixCursor(DEBUG_COLUMNS);
                // Most rows read DebugFlags, but the Broadcast row asks the EChatCore singleton,
                // and HTTPBody holds an integer rather than a boolean.
                debugCursor.addRow(new Object[]{"All", DebugFlags.isLogEnabled()});
                debugCursor.addRow(new Object[]{"File", DebugFlags.fileDebug});
                debugCursor.addRow(new Object[]{"Websocket", DebugFlags.websocketDebug});
                debugCursor.addRow(new Object[]{"Connect", DebugFlags.connectDebug});
                EChatCore core = EChatCore.getInstance();
                debugCursor.addRow(new Object[]{"Broadcast", core.isCometdDebug()});
                debugCursor.addRow(new Object[]{"HTTP", DebugFlags.httpDebug});
                debugCursor.addRow(new Object[]{"HTTPBody", DebugFlags.httpBodyType});
                debugCursor.addRow(new Object[]{"LogHead", DebugFlags.showLogHead});
                cursor = debugCursor;
                break;
            case GET_FILE_DEBUG_PATH_CODE:
                MatrixCursor filePathCursor = new MatrixCursor(FILE_PATH_COLUMNS);
                // Reports the directory that LogUtils is configured to write log files into.
                filePathCursor.addRow(new Object[]{LogUtils.getConfig().getDir()});
                cursor = filePathCursor;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
