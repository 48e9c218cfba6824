/*
 * Room's implementation of GameDao: it runs the GAMES query and maps each cursor row to a
 * GameEntry, keeping the row order the query returned.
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
public final class GameDao_Impl implements GameDao {
	private final RoomDatabase __db;

	public GameDao_Impl(RoomDatabase __db) {
		this.__db = __db;
	}

	@Override
    public List<GameEntry> getGameEntries() {
		final String _sql = "SELECT * FROM GAMES ORDER BY YEAR DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		// Runs with no bound arguments, no cursor copy and no cancellation signal.
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// Throws IllegalArgumentException if a column is absent from the result.
			final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "GAME_ID");
			final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
			final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "YEAR");
			final List<GameEntry> _result = new ArrayList<GameEntry>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final String _tmpGameId;
				_tmpGameId = _cursor.getString(_cursorIndexOfGameId);
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final int _tmpYear;
				_tmpYear = _cursor.getInt(_cursorIndexOfYear);
				final GameEntry _item = new GameEntry(_tmpGameId,_tmpName,_tmpYear);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
