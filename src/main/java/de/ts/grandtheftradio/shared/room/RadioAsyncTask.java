/*
 * Reads all station and game rows on a background thread and delivers both lists to a Callback on
 * the main thread through AsyncTask. The context is held by a WeakReference. If it has been
 * collected when the task runs, doInBackground returns null and onPostExecute skips the callback,
 * so no result is delivered.
 */
package de.ts.grandtheftradio.shared.room;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class RadioAsyncTask extends AsyncTask<Void, Void, RadioDatabaseObject> {

    private WeakReference<Context> contextReference;
    private Callback callback;

    public RadioAsyncTask(Context context, Callback callback) {
        this.contextReference = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    protected RadioDatabaseObject doInBackground(Void... voids) {
        Context context = contextReference.get();
        if (context == null) return null;
        RadioDao radioDao = RadioDatabase.getInstance(context).getRadioDao();
        GameDao gameDao = RadioDatabase.getInstance(context).getGameDao();
        return new RadioDatabaseObject(radioDao.getRadioEntries(), gameDao.getGameEntries());
    }

    @Override
    protected void onPostExecute(RadioDatabaseObject radioDatabaseObject) {
        if (radioDatabaseObject == null) return;
        callback.onDatabaseLoaded(radioDatabaseObject.getRadioEntries(), radioDatabaseObject.getGameEntries());
    }

    public interface Callback {
        void onDatabaseLoaded(List<RadioEntry> radioEntries, List<GameEntry> gameEntries);
    }
}
