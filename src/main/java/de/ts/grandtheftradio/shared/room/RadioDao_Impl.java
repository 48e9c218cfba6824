/*
 * Room's implementation of RadioDao: it runs the station query and turns each row into a
 * RadioEntry in result order. The CASE ranks put GTAV stations (rank 0) before GTAIV (rank 1), and
 * so on up to GTA (rank 8). Inside one game, a station named alpha sorts before Bravo because
 * NOCASE ignores case.
 */
package de.ts.grandtheftradio.shared.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RadioDao_Impl implements RadioDao {
	private final RoomDatabase __db;

	public RadioDao_Impl(RoomDatabase __db) {
		this.__db = __db;
	}

	@Override
    public List<RadioEntry> getRadioEntries() {
		final String _sql = "SELECT * FROM STATIONS ORDER BY CASE GAME_ID WHEN 'GTA' THEN 8 WHEN 'GTAII' THEN 7 WHEN 'GTAIII' THEN 6 WHEN 'GTAVC' THEN 5 WHEN 'GTASA' THEN 4 WHEN 'GTALCS' THEN 3 WHEN 'GTAVCS' THEN 2 WHEN 'GTAIV' THEN 1 WHEN 'GTAV' THEN 0 END, NAME COLLATE NOCASE ASC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// Missing columns throw IllegalArgumentException. The DOWNLOAD column feeds the
			// entry's downloadUrlRaw, to which RadioLoader appends the file name.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
			final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
			final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "FREQUENCY");
			final int _cursorIndexOfDownloadUrlRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD");
			final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "DURATION");
			final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "GAME_ID");
			final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "SIZE");
			// The list is sized from the row count, so it does not grow while rows are read.
			final List<RadioEntry> _result = new ArrayList<RadioEntry>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final int _tmpFrequency;
				_tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
				final String _tmpDownloadUrlRaw;
				_tmpDownloadUrlRaw = _cursor.getString(_cursorIndexOfDownloadUrlRaw);
				final long _tmpDuration;
				_tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
				final String _tmpGameId;
				_tmpGameId = _cursor.getString(_cursorIndexOfGameId);
				final long _tmpSize;
				_tmpSize = _cursor.getLong(_cursorIndexOfSize);
				final RadioEntry _item = new RadioEntry(_tmpId,_tmpName,_tmpFrequency,_tmpDownloadUrlRaw,_tmpDuration,_tmpGameId,_tmpSize);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
