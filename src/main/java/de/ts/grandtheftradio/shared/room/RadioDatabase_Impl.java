/*
 * Supplies the SQLite layer behind RadioDatabase, with an open helper that creates the STATIONS
 * and GAMES tables, checks an existing file's schema against the expected columns, and passes
 * lifecycle events on to registered callbacks. onOpen keeps the opened database and starts the
 * invalidation tracker, which watches both tables so observers learn of changes. The two DAO
 * getters each create one instance lazily and share it across threads. clearAllTables empties both
 * tables in a single transaction.
 */
package de.ts.grandtheftradio.shared.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RadioDatabase_Impl extends RadioDatabase {
  /**
   * Created on first use by getGameDao; volatile so a thread that takes the unlocked fast path
   * still sees a fully built instance.
   */
  private volatile GameDao _gameDao;

  private volatile RadioDao _radioDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper uses schema version 1 and the two identity hashes passed after the delegate
    // to decide whether an existing file matches this schema or needs migrating.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `STATIONS` (`ID` INTEGER NOT NULL, `NAME` TEXT NOT NULL, `FREQUENCY` INTEGER NOT NULL, `DOWNLOAD` TEXT NOT NULL, `DURATION` INTEGER NOT NULL, `GAME_ID` TEXT NOT NULL, `SIZE` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GAMES` (`GAME_ID` TEXT NOT NULL, `NAME` TEXT NOT NULL, `YEAR` INTEGER NOT NULL, PRIMARY KEY(`GAME_ID`))");
        // The master row stores this schema's identity hash, so a later open can compare it with
        // the hash RoomOpenHelper expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '481ff407b16880ef55f6f26814d37215')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped first, and registered callbacks are told about the destructive
        // migration only afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `STATIONS`");
        _db.execSQL("DROP TABLE IF EXISTS `GAMES`");
        // mCallbacks can be null, so every callback loop in this delegate checks it first.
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
        // The database is stored and change tracking is set up before user callbacks run, so a
        // callback that queries sees a ready tracker.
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
        // Removes full-text-search sync triggers before any migration step touches the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file, STATIONS first. The first mismatch returns a failed result whose
      // message holds both the expected and the found descriptions.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSTATIONS = new HashMap<String, TableInfo.Column>(7);
        // The fourth argument is the primary-key position, so 1 marks ID as the only key column
        // and 0 marks every other column. The third argument, true, matches NOT NULL in the create
        // statement.
        _columnsSTATIONS.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTATIONS.put("NAME", new TableInfo.Column("NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTATIONS.put("FREQUENCY", new TableInfo.Column("FREQUENCY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTATIONS.put("DOWNLOAD", new TableInfo.Column("DOWNLOAD", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTATIONS.put("DURATION", new TableInfo.Column("DURATION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTATIONS.put("GAME_ID", new TableInfo.Column("GAME_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTATIONS.put("SIZE", new TableInfo.Column("SIZE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Neither table expects foreign keys or indices, and equals checks these sets against what
        // is read from the file.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSTATIONS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSTATIONS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSTATIONS = new TableInfo("STATIONS", _columnsSTATIONS, _foreignKeysSTATIONS, _indicesSTATIONS);
        final TableInfo _existingSTATIONS = TableInfo.read(_db, "STATIONS");
        if (! _infoSTATIONS.equals(_existingSTATIONS)) {
          return new RoomOpenHelper.ValidationResult(false, "STATIONS(de.ts.grandtheftradio.shared.room.RadioEntry).\n"
                  + " Expected:\n" + _infoSTATIONS + "\n"
                  + " Found:\n" + _existingSTATIONS);
        }
        final HashMap<String, TableInfo.Column> _columnsGAMES = new HashMap<String, TableInfo.Column>(3);
        _columnsGAMES.put("GAME_ID", new TableInfo.Column("GAME_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGAMES.put("NAME", new TableInfo.Column("NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGAMES.put("YEAR", new TableInfo.Column("YEAR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGAMES = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGAMES = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGAMES = new TableInfo("GAMES", _columnsGAMES, _foreignKeysGAMES, _indicesGAMES);
        final TableInfo _existingGAMES = TableInfo.read(_db, "GAMES");
        if (! _infoGAMES.equals(_existingGAMES)) {
          return new RoomOpenHelper.ValidationResult(false, "GAMES(de.ts.grandtheftradio.shared.room.GameEntry).\n"
                  + " Expected:\n" + _infoGAMES + "\n"
                  + " Found:\n" + _existingGAMES);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "481ff407b16880ef55f6f26814d37215", "152571b2f26878ccb91b59936115d76c");
    // The database name from the builder's configuration and the callback above go into the helper
    // config. The configured factory then builds the helper that RoomDatabase opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, both maps stay empty, and the tracker watches only
    // STATIONS and GAMES.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "STATIONS","GAMES");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the database was configured to allow it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `STATIONS`");
      _db.execSQL("DELETE FROM `GAMES`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it committed or not. VACUUM runs only when no
      // outer transaction is still open, because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the fast path reads the volatile field without a lock, and the recheck
   * inside synchronized stops two threads from each creating an instance.
   */
  @Override
  RadioDao getRadioDao() {
    if (_radioDao != null) {
      return _radioDao;
    } else {
      synchronized(this) {
        if(_radioDao == null) {
          _radioDao = new RadioDao_Impl(this);
        }
        return _radioDao;
      }
    }
  }

  @Override
  GameDao getGameDao() {
    if (_gameDao != null) {
      return _gameDao;
    } else {
      synchronized(this) {
        if(_gameDao == null) {
          _gameDao = new GameDao_Impl(this);
        }
        return _gameDao;
      }
    }
  }
}
