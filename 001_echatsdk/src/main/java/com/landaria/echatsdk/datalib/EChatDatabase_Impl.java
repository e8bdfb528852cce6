/*
 * Implements the Room database behind EChatDatabase. It creates, drops, validates and clears eight
 * SQLite tables, and it hands out eight lazily built DAOs. The RoomOpenHelper built in
 * createOpenHelper drives the callbacks below. A new file gets createAllTables. A version change
 * is either migrated or, when allowed, passed through dropAllTables and createAllTables. Each
 * table is then checked in onValidateSchema, and finally onOpen stores the connection and starts
 * the invalidation tracker. The same eight tables are named separately in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so a table change
 * must be made in every one of them.
 */
package com.landaria.echatsdk.datalib;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.landaria.echatsdk.sdk.pro.H5DataDao;
import com.landaria.echatsdk.sdk.pro.H5DataDaoImpl;
import com.landaria.echatsdk.sdk.pro.ChatDao;
import com.landaria.echatsdk.sdk.pro.ChatDaoImpl;
import com.landaria.echatsdk.sdk.pro.FileDataDao;
import com.landaria.echatsdk.sdk.pro.FileDataDaoImpl;
import com.landaria.echatsdk.sdk.pro.WaitGetDao;
import com.landaria.echatsdk.sdk.pro.WaitGetDaoImpl;
import com.landaria.echatsdk.sdk.pro.ChatMessageDao;
import com.landaria.echatsdk.sdk.pro.ChatMessageDaoImpl;
import com.landaria.echatsdk.sdk.pro.StaffDao;
import com.landaria.echatsdk.sdk.pro.StaffDaoImpl;
import com.landaria.echatsdk.sdk.pro.MessageDao;
import com.landaria.echatsdk.sdk.pro.ConfigMessageDaoImpl;
import com.landaria.echatsdk.sdk.pro.TalkDao;
import com.landaria.echatsdk.sdk.pro.TalkDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EChatDatabase_Impl extends EChatDatabase {
  // Cache for getChatMessageDao, null until its first call. volatile lets the getter's unlocked
  // fast path see an instance that another thread fully built under the lock.
  public volatile ChatMessageDao messageDao;

  // Typed as MessageDao but filled by getConfigMessageDao with a ConfigMessageDaoImpl. The field,
  // getter and interface names differ, so trace callers by type rather than by name.
  public volatile MessageDao configDao;

  // This field and the five after it follow the same pattern. Each caches one DAO and is written
  // only inside synchronized(this) in its getter. None is ever reset, so each DAO lives as long as
  // this database object.
  public volatile ChatDao chatDao;

  public volatile TalkDao talkDao;

  public volatile StaffDao staffDao;

  public volatile FileDataDao fileDao;

  public volatile H5DataDao h5DataDao;

  public volatile WaitGetDao waitGetDao;

  // Room calls this while the database object is set up. It returns the helper that later opens
  // the file and runs the callback below through create, migrate, validate and open. No disk
  // access happens here; the file is opened on the first readable or writable database request.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 20 is the schema version. A file with a different stored version goes through migration or
    // destructive recreation, and a file built by createAllTables is stamped with 20. Of the two
    // strings passed after the delegate, the first must equal the hash that createAllTables writes
    // into room_master_table. The second is an alternative hash that is also accepted from that
    // table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20) {
      // Runs when the file has no schema yet, and again after dropAllTables during a destructive
      // migration. IF NOT EXISTS leaves any existing table and its rows untouched on a repeated
      // run.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table keys rows by an AUTOINCREMENT integer, so SQLite never hands out a used id
        // again, even after deletes. Columns marked NOT NULL here are exactly those that
        // onValidateSchema flags as notNull. Editing one side without the other fails validation
        // on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitorId` TEXT, `companyId` INTEGER, `talk_group_id` TEXT, `mid` INTEGER, `et` TEXT, `mt` TEXT, `data` TEXT, `h5Extra` TEXT, `nativeExtra` TEXT, `bridgeMsgId` TEXT, `clientFileId` TEXT, `identityKey` TEXT, `isForward` INTEGER NOT NULL, `sendStatus` INTEGER NOT NULL, `show` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `configs` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitorId` TEXT, `companyId` INTEGER, `data` TEXT, `mt` TEXT, `isForward` INTEGER NOT NULL, `isPublic` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitorId` TEXT, `talkId` TEXT, `companyId` INTEGER, `unreadCount` INTEGER NOT NULL, `staffId` INTEGER NOT NULL, `chatStatus` INTEGER NOT NULL, `status` INTEGER NOT NULL, `canChatNow` INTEGER NOT NULL, `talkType` INTEGER NOT NULL, `lastMessage` TEXT, `icon` TEXT, `title` TEXT, `top` INTEGER NOT NULL, `hide` INTEGER NOT NULL, `need_sync` INTEGER NOT NULL, `min_mid` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `staffs` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `staffId` TEXT, `staffNickName` TEXT, `staffInfo` TEXT, `staffPhone` TEXT, `staffHead` TEXT, `companyId` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identityKey` TEXT, `url` TEXT, `filePath` TEXT, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wgets` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `companyId` INTEGER, `visitorId` TEXT)");
        // h5_data and talk_list use snake_case column names, while the other tables use camelCase.
        // SQL against these tables must use the exact spelling given here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `h5_data` (`echat_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitor_id` TEXT, `company_id` INTEGER, `key` TEXT, `value` TEXT, `cid` INTEGER NOT NULL)");
        // Index names must equal those listed in onValidateSchema, because TableInfo compares
        // indices by name, uniqueness, columns and sort order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_h5_data_visitor_id_company_id` ON `h5_data` (`visitor_id`, `company_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `talk_list` (`echat_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitor_id` TEXT, `company_id` INTEGER, `chat_id` INTEGER NOT NULL, `talk_group_id` TEXT, `pre_talk_group_id` TEXT, `min_mid` INTEGER NOT NULL, `max_mid` INTEGER NOT NULL, `is_roam` INTEGER NOT NULL, `is_current` INTEGER NOT NULL, `talk_datetime` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_talk_list_visitor_id_company_id` ON `talk_list` (`visitor_id`, `company_id`)");
        // A separate chat_id index lets lookups by chat_id alone use an index. The composite index
        // above only serves queries that constrain visitor_id first.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_talk_list_chat_id` ON `talk_list` (`chat_id`)");
        // room_master_table holds the bookkeeping row Room reads on open. dropAllTables never
        // drops it, and the invalidation tracker does not list it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id overwrites the row instead of adding a second one, so
        // recreating the tables rewrites the same hash. If it stops matching the hash given to
        // RoomOpenHelper, Room refuses to open the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e3664e2d03519f7542807cead379cac')");
      }

      // Used for destructive migration. It drops the eight entity tables and then tells each
      // registered callback, in registration order, that the data is gone. No foreign keys link
      // the tables, so the drop order has no constraint to respect.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `configs`");
        _db.execSQL("DROP TABLE IF EXISTS `chats`");
        _db.execSQL("DROP TABLE IF EXISTS `staffs`");
        _db.execSQL("DROP TABLE IF EXISTS `files`");
        _db.execSQL("DROP TABLE IF EXISTS `wgets`");
        _db.execSQL("DROP TABLE IF EXISTS `h5_data`");
        _db.execSQL("DROP TABLE IF EXISTS `talk_list`");
        // mCallbacks may be null when no callback was added to the builder, hence the guard. The
        // loop walks the list by position.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once on a new file after createAllTables. The tables already exist by then, so it
      // only forwards the event to user callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration and schema validation have finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before the tracker and callbacks run, so RoomDatabase code they
        // reach uses this open database.
        mDatabase = _db;
        // Sets up the invalidation tracker's bookkeeping on this connection before user callbacks
        // run, so changes to the eight tracked tables are reported from the first write.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration. It removes full-text-search content sync triggers so they can
      // be rebuilt for the new schema. This schema declares no FTS tables, as the empty shadow
      // table map in createInvalidationTracker shows.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after migrations, since no FTS triggers belong to this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's live layout with the layout this class expects, in the order
      // messages, configs, chats, staffs, files, wgets, h5_data, talk_list. It returns at the
      // first difference, so the message names a single table even if several differ. A false
      // result makes Room fail the open with that message. This check runs after migrations and
      // whenever Room must verify a file's schema.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Capacity equals the column count: 18, the same 18 columns created in createAllTables.
        // Each Column gives the name, SQLite type, the notNull flag, the primary key position (1
        // for the key, 0 otherwise), no default and the entity origin.
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(18);
        _columnsMessages.put("echatId", new TableInfo.Column("echatId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("visitorId", new TableInfo.Column("visitorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("talk_group_id", new TableInfo.Column("talk_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("mid", new TableInfo.Column("mid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("et", new TableInfo.Column("et", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("mt", new TableInfo.Column("mt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("h5Extra", new TableInfo.Column("h5Extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("nativeExtra", new TableInfo.Column("nativeExtra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("bridgeMsgId", new TableInfo.Column("bridgeMsgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("clientFileId", new TableInfo.Column("clientFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("identityKey", new TableInfo.Column("identityKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isForward and the columns after it are NOT NULL in the CREATE statement, so notNull is
        // true for them. The TEXT and INTEGER columns above them may hold NULL.
        _columnsMessages.put("isForward", new TableInfo.Column("isForward", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("show", new TableInfo.Column("show", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because messages has no foreign keys or indices. TableInfo equality
        // also compares these sets, so adding an index to the table without adding it here fails
        // validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        // Reads the columns, foreign keys and indices the file actually has for messages. A
        // missing table yields a TableInfo without columns, which fails the comparison below.
        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          // The message carries the entity class name and both layouts in full, so a mismatch can
          // be found by comparing Expected with Found.
          return new RoomOpenHelper.ValidationResult(false, "messages(com.landaria.echatsdk.datalib.entity.ChatMessage).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        // configs follows the same pattern with 9 columns. isForward, isPublic and both timestamps
        // are the NOT NULL ones besides the key.
        final HashMap<String, TableInfo.Column> _columnsConfigs = new HashMap<String, TableInfo.Column>(9);
        _columnsConfigs.put("echatId", new TableInfo.Column("echatId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("visitorId", new TableInfo.Column("visitorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("mt", new TableInfo.Column("mt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("isForward", new TableInfo.Column("isForward", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("isPublic", new TableInfo.Column("isPublic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigs.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigs = new TableInfo("configs", _columnsConfigs, _foreignKeysConfigs, _indicesConfigs);
        final TableInfo _existingConfigs = TableInfo.read(_db, "configs");
        if (! _infoConfigs.equals(_existingConfigs)) {
          return new RoomOpenHelper.ValidationResult(false, "configs(com.landaria.echatsdk.datalib.entity.ConfigMessage).\n"
                  + " Expected:\n" + _infoConfigs + "\n"
                  + " Found:\n" + _existingConfigs);
        }
        // chats has 19 columns. Only visitorId, talkId, companyId, lastMessage, icon and title may
        // be NULL; every other column is notNull.
        final HashMap<String, TableInfo.Column> _columnsChats = new HashMap<String, TableInfo.Column>(19);
        _columnsChats.put("echatId", new TableInfo.Column("echatId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("visitorId", new TableInfo.Column("visitorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("talkId", new TableInfo.Column("talkId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("staffId", new TableInfo.Column("staffId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("chatStatus", new TableInfo.Column("chatStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("canChatNow", new TableInfo.Column("canChatNow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("talkType", new TableInfo.Column("talkType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("top", new TableInfo.Column("top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("hide", new TableInfo.Column("hide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("need_sync", new TableInfo.Column("need_sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("min_mid", new TableInfo.Column("min_mid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChats = new TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats);
        final TableInfo _existingChats = TableInfo.read(_db, "chats");
        if (! _infoChats.equals(_existingChats)) {
          return new RoomOpenHelper.ValidationResult(false, "chats(com.landaria.echatsdk.datalib.entity.Chat).\n"
                  + " Expected:\n" + _infoChats + "\n"
                  + " Found:\n" + _existingChats);
        }
        // staffs has 7 columns, and every one except the echatId key may be NULL.
        final HashMap<String, TableInfo.Column> _columnsStaffs = new HashMap<String, TableInfo.Column>(7);
        _columnsStaffs.put("echatId", new TableInfo.Column("echatId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffs.put("staffId", new TableInfo.Column("staffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffs.put("staffNickName", new TableInfo.Column("staffNickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffs.put("staffInfo", new TableInfo.Column("staffInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffs.put("staffPhone", new TableInfo.Column("staffPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffs.put("staffHead", new TableInfo.Column("staffHead", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffs.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStaffs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStaffs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStaffs = new TableInfo("staffs", _columnsStaffs, _foreignKeysStaffs, _indicesStaffs);
        final TableInfo _existingStaffs = TableInfo.read(_db, "staffs");
        if (! _infoStaffs.equals(_existingStaffs)) {
          return new RoomOpenHelper.ValidationResult(false, "staffs(com.landaria.echatsdk.datalib.entity.Staff).\n"
                  + " Expected:\n" + _infoStaffs + "\n"
                  + " Found:\n" + _existingStaffs);
        }
        // files has 5 columns, and type is its only NOT NULL column besides the key.
        final HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<String, TableInfo.Column>(5);
        _columnsFiles.put("echatId", new TableInfo.Column("echatId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("identityKey", new TableInfo.Column("identityKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        final TableInfo _existingFiles = TableInfo.read(_db, "files");
        if (! _infoFiles.equals(_existingFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "files(com.landaria.echatsdk.datalib.entity.FileData).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        // wgets has 4 columns, all nullable apart from the key.
        final HashMap<String, TableInfo.Column> _columnsWgets = new HashMap<String, TableInfo.Column>(4);
        _columnsWgets.put("echatId", new TableInfo.Column("echatId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWgets.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWgets.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWgets.put("visitorId", new TableInfo.Column("visitorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWgets = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWgets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWgets = new TableInfo("wgets", _columnsWgets, _foreignKeysWgets, _indicesWgets);
        final TableInfo _existingWgets = TableInfo.read(_db, "wgets");
        if (! _infoWgets.equals(_existingWgets)) {
          return new RoomOpenHelper.ValidationResult(false, "wgets(com.landaria.echatsdk.datalib.entity.WaitGet).\n"
                  + " Expected:\n" + _infoWgets + "\n"
                  + " Found:\n" + _existingWgets);
        }
        // h5_data has 6 columns. cid is NOT NULL, and the key column is spelled echat_id, unlike
        // the echatId used by the first six tables.
        final HashMap<String, TableInfo.Column> _columnsH5Data = new HashMap<String, TableInfo.Column>(6);
        _columnsH5Data.put("echat_id", new TableInfo.Column("echat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsH5Data.put("visitor_id", new TableInfo.Column("visitor_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsH5Data.put("company_id", new TableInfo.Column("company_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsH5Data.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsH5Data.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsH5Data.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysH5Data = new HashSet<TableInfo.ForeignKey>(0);
        // One index is expected. Its name, non-unique flag, column order (visitor_id then
        // company_id) and ASC orders must all match what SQLite reports for the index built in
        // createAllTables.
        final HashSet<TableInfo.Index> _indicesH5Data = new HashSet<TableInfo.Index>(1);
        _indicesH5Data.add(new TableInfo.Index("index_h5_data_visitor_id_company_id", false, Arrays.asList("visitor_id","company_id"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoH5Data = new TableInfo("h5_data", _columnsH5Data, _foreignKeysH5Data, _indicesH5Data);
        final TableInfo _existingH5Data = TableInfo.read(_db, "h5_data");
        if (! _infoH5Data.equals(_existingH5Data)) {
          return new RoomOpenHelper.ValidationResult(false, "h5_data(com.landaria.echatsdk.datalib.entity.H5Data).\n"
                  + " Expected:\n" + _infoH5Data + "\n"
                  + " Found:\n" + _existingH5Data);
        }
        // talk_list has 11 columns. chat_id, min_mid, max_mid, is_roam, is_current and
        // talk_datetime are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTalkList = new HashMap<String, TableInfo.Column>(11);
        _columnsTalkList.put("echat_id", new TableInfo.Column("echat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("visitor_id", new TableInfo.Column("visitor_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("company_id", new TableInfo.Column("company_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("talk_group_id", new TableInfo.Column("talk_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("pre_talk_group_id", new TableInfo.Column("pre_talk_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("min_mid", new TableInfo.Column("min_mid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("max_mid", new TableInfo.Column("max_mid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("is_roam", new TableInfo.Column("is_roam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("is_current", new TableInfo.Column("is_current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTalkList.put("talk_datetime", new TableInfo.Column("talk_datetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTalkList = new HashSet<TableInfo.ForeignKey>(0);
        // Two indices are expected, matching the two CREATE INDEX statements for talk_list.
        // Because they go into a set, the order of the add calls does not affect the comparison.
        final HashSet<TableInfo.Index> _indicesTalkList = new HashSet<TableInfo.Index>(2);
        _indicesTalkList.add(new TableInfo.Index("index_talk_list_visitor_id_company_id", false, Arrays.asList("visitor_id","company_id"), Arrays.asList("ASC","ASC")));
        _indicesTalkList.add(new TableInfo.Index("index_talk_list_chat_id", false, Arrays.asList("chat_id"), Arrays.asList("ASC")));
        final TableInfo _infoTalkList = new TableInfo("talk_list", _columnsTalkList, _foreignKeysTalkList, _indicesTalkList);
        final TableInfo _existingTalkList = TableInfo.read(_db, "talk_list");
        if (! _infoTalkList.equals(_existingTalkList)) {
          return new RoomOpenHelper.ValidationResult(false, "talk_list(com.landaria.echatsdk.datalib.entity.Talk).\n"
                  + " Expected:\n" + _infoTalkList + "\n"
                  + " Found:\n" + _existingTalkList);
        }
        // Reached only when all eight tables matched, so there is no message to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3e3664e2d03519f7542807cead379cac", "5dd29e2e98b3be99116397b53ea2ad1a");
    // configuration.name chooses the database file. Under SupportSQLiteOpenHelper, a null name
    // gives an in-memory database that is lost when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so another SQLite implementation can be
    // plugged in without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the eight tables whose changes observers can watch; a table left out of this list never
  // invalidates observed queries. Both maps are empty because there are no FTS shadow tables and
  // no views.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "messages","configs","chats","staffs","files","wgets","h5_data","talk_list");
  }

  // Removes every row but keeps the tables, the indices and room_master_table.
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction covers all eight deletes. Either every table ends up empty or, if any
      // DELETE throws, none of the deletes is kept.
      super.beginTransaction();
      // DELETE does not reset AUTOINCREMENT counters. For example, if messages last issued echatId
      // 500, the first insert after clearing gets 501, not 1.
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `configs`");
      _db.execSQL("DELETE FROM `chats`");
      _db.execSQL("DELETE FROM `staffs`");
      _db.execSQL("DELETE FROM `files`");
      _db.execSQL("DELETE FROM `wgets`");
      _db.execSQL("DELETE FROM `h5_data`");
      _db.execSQL("DELETE FROM `talk_list`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE threw, so the transaction is closed and the
      // exception still propagates after this cleanup.
      super.endTransaction();
      // A full WAL checkpoint moves the write-ahead log into the main file before VACUUM. The
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this step is skipped when the caller holds
      // an outer transaction on this connection. Otherwise the file is rebuilt and the space the
      // deleted rows used is given back.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Each of the eight DAO interfaces maps to an empty list, so none needs a type converter
  // supplied through the builder.
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatMessageDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MessageDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChatDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TalkDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(StaffDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FileDataDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(H5DataDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(WaitGetDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so the required set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto migrations exist, so moving an older file to version 20 depends on migrations supplied
  // through the builder or on destructive fallback.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new Migration[0]);
  }

  // Lazy creation with double-checked locking. Once the DAO exists, the first read returns it
  // without locking. Inside synchronized(this) the null check is repeated, so two threads racing
  // here still build only one ChatMessageDaoImpl. Every getter below locks the same monitor, so
  // building one DAO briefly blocks building any other.
  @Override
  public ChatMessageDao getChatMessageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          messageDao = new ChatMessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  // Same pattern: builds a ConfigMessageDaoImpl once, caches it in configDao and returns it as a
  // MessageDao.
  @Override
  public MessageDao getConfigMessageDao() {
    if (configDao != null) {
      return configDao;
    } else {
      synchronized(this) {
        if(configDao == null) {
          configDao = new ConfigMessageDaoImpl(this);
        }
        return configDao;
      }
    }
  }

  // Same pattern for ChatDaoImpl. The DAO receives this database and is reused for every later
  // call.
  @Override
  public ChatDao getChatDao() {
    if (chatDao != null) {
      return chatDao;
    } else {
      synchronized(this) {
        if(chatDao == null) {
          chatDao = new ChatDaoImpl(this);
        }
        return chatDao;
      }
    }
  }

  // Same pattern for TalkDaoImpl, cached in talkDao.
  @Override
  public TalkDao getTalkDao() {
    if (talkDao != null) {
      return talkDao;
    } else {
      synchronized(this) {
        if(talkDao == null) {
          talkDao = new TalkDaoImpl(this);
        }
        return talkDao;
      }
    }
  }

  // Same pattern for StaffDaoImpl, cached in staffDao.
  @Override
  public StaffDao getStaffDao() {
    if (staffDao != null) {
      return staffDao;
    } else {
      synchronized(this) {
        if(staffDao == null) {
          staffDao = new StaffDaoImpl(this);
        }
        return staffDao;
      }
    }
  }

  // Same pattern for FileDataDaoImpl, cached in fileDao.
  @Override
  public FileDataDao getFileDataDao() {
    if (fileDao != null) {
      return fileDao;
    } else {
      synchronized(this) {
        if(fileDao == null) {
          fileDao = new FileDataDaoImpl(this);
        }
        return fileDao;
      }
    }
  }

  // Same pattern for H5DataDaoImpl, cached in h5DataDao.
  @Override
  public H5DataDao getH5DataDao() {
    if (h5DataDao != null) {
      return h5DataDao;
    } else {
      synchronized(this) {
        if(h5DataDao == null) {
          h5DataDao = new H5DataDaoImpl(this);
        }
        return h5DataDao;
      }
    }
  }

  // Same pattern for WaitGetDaoImpl, cached in waitGetDao. No getter clears its field, so each DAO
  // is built at most once per database object.
  @Override
  public WaitGetDao getWaitGetDao() {
    if (waitGetDao != null) {
      return waitGetDao;
    } else {
      synchronized(this) {
        if(waitGetDao == null) {
          waitGetDao = new WaitGetDaoImpl(this);
        }
        return waitGetDao;
      }
    }
  }
}
