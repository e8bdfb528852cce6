/*
 * Room's concrete implementation of LRDataBase: it creates the log_records table, checks an
 * existing file's table layout against the expected one, and hands out a single LogRecordDao. Room
 * calls createOpenHelper and createInvalidationTracker while building the database. The
 * RoomOpenHelper delegate then runs createAllTables for a new file, dropAllTables for a
 * destructive migration, and onValidateSchema when Room asks for the schema to be checked. At
 * runtime, other code calls clearAllTables and logRecordDao.
 */
package com.landaria.echatsdk.logs.db;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LRDataBase_Impl extends LRDataBase {
  // Cached DAO. It is volatile so that the unlocked first check in logRecordDao sees a fully built
  // instance.
  private volatile LogRecordDao _logRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The argument 2 is the schema version and matches @Database(version = 2). Room compares it
    // with the file's stored version to decide whether to create, migrate or drop destructively.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL columns here (id, device_id, app_package, log_level, uploaded, update_time,
        // create_time) are the ones marked notNull in onValidateSchema. The two lists must agree,
        // or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` TEXT NOT NULL, `app_package` TEXT NOT NULL, `company_id` INTEGER, `visitor_id` TEXT, `staff_id` INTEGER, `action` INTEGER, `log_level` INTEGER NOT NULL, `content` TEXT, `file` TEXT, `log_type` INTEGER, `uploaded` INTEGER NOT NULL, `interval_type` INTEGER, `interval` INTEGER, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room records the schema's identity hash in its own master table under the fixed row id
        // 42. The same hash is passed to RoomOpenHelper below, and a file that stores a different
        // hash is not accepted when it is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab293ada43a2e65ad71709b966f70dbd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only log_records is dropped. Registered callbacks are then told that a destructive
        // migration took place.
        _db.execSQL("DROP TABLE IF EXISTS `log_records`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is initialised and before the
        // callbacks run, so both see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table description. Each Column gives the name, SQL type, not-null
        // flag and primary-key position (1 for id, 0 for all others), and the table has no foreign
        // keys or indices.
        final HashMap<String, TableInfo.Column> _columnsLogRecords = new HashMap<String, TableInfo.Column>(16);
        _columnsLogRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("app_package", new TableInfo.Column("app_package", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("company_id", new TableInfo.Column("company_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("visitor_id", new TableInfo.Column("visitor_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("staff_id", new TableInfo.Column("staff_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("action", new TableInfo.Column("action", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("log_level", new TableInfo.Column("log_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("log_type", new TableInfo.Column("log_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("interval_type", new TableInfo.Column("interval_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("interval", new TableInfo.Column("interval", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogRecords.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogRecords = new TableInfo("log_records", _columnsLogRecords, _foreignKeysLogRecords, _indicesLogRecords);
        final TableInfo _existingLogRecords = TableInfo.read(_db, "log_records");
        // TableInfo.read gets the table's real layout. Any difference, such as a missing column or
        // changed nullability, yields an invalid result whose message lists both layouts, and Room
        // then refuses to open the database.
        if (! _infoLogRecords.equals(_existingLogRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "log_records(com.landaria.echatsdk.logs.db.LogRecord).\n"
                  + " Expected:\n" + _infoLogRecords + "\n"
                  + " Found:\n" + _existingLogRecords);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ab293ada43a2e65ad71709b966f70dbd", "1293c56c736766228876993a771ca044");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the SQLite implementation Room
    // was configured with is the one that opens the named file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so the tracker watches only log_records for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_records");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Rows are deleted inside a transaction, and the finally block always ends it. It then
      // forces a full WAL checkpoint and runs VACUUM to shrink the file, but only when no outer
      // transaction is still open, because SQLite rejects VACUUM inside a transaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `log_records`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Declares the converters that LogRecordDao_Impl needs, so Room can check that they are
    // registered at build time.
    _typeConvertersMap.put(LogRecordDao.class, LogRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no auto-migrations, so a version change relies on the destructive fallback set in
    // LRDataBase.
    return Arrays.asList();
  }

  @Override
  public LogRecordDao logRecordDao() {
    // Creates the DAO on first use. Later calls return the cached instance without taking the
    // lock.
    if (_logRecordDao != null) {
      return _logRecordDao;
    } else {
      synchronized(this) {
        if(_logRecordDao == null) {
          _logRecordDao = new LogRecordDao_Impl(this);
        }
        return _logRecordDao;
      }
    }
  }
}
