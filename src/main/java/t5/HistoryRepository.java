/*
 * Keeps scanned codes in one SQLite table and offers Rx wrappers that do the database work only
 * when subscribed. App creates the single instance at startup, and getInstance returns it
 * afterwards. Callers choose the thread with subscribeOn.
 */
package t5;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import r5.ScannedCode;

/** The saved codes, in SQLite. */
public final class HistoryRepository extends SQLiteOpenHelper {

    private static HistoryRepository instance;

    private HistoryRepository(Context context) {
        // Database version 1 with an empty onUpgrade, so changing the schema means raising this
        // number and writing the migration.
        super(context, "history.db", null, 1);
    }

    public static void init(Context context) {
        instance = new HistoryRepository(context);
    }

    public static HistoryRepository getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns increasing ids that break ties between
        // equal times in getAll.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, content TEXT, type INTEGER, created_time INTEGER, image_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Nothing is written until the Completable is subscribed; a SQL error reaches the subscriber
     * as an error.
     */
    public Completable insert(ScannedCode code) {
        return Completable.fromAction(() -> getWritableDatabase().execSQL(
            "INSERT INTO history (content, type, created_time, image_path) VALUES (?, ?, ?, ?)",
            new Object[]{code.getContent(), code.getType(), code.getCreatedTime(), code.getImagePath()}
        ));
    }

    /**
     * Newest first; codes with equal created_time come out with the later insert first. For
     * example, times 1 and 5 give 5 then 1.
     */
    public Single<List<ScannedCode>> getAll() {
        return Single.fromCallable(() -> {
            List<ScannedCode> codes = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT content, type, created_time, image_path FROM history ORDER BY created_time DESC, _id DESC", null
            )) {
                while (cursor.moveToNext()) {
                    // Column indexes 0 to 3 follow the SELECT list: content, type, created_time,
                    // image_path.
                    codes.add(new ScannedCode(cursor.getString(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3)));
                }
            }
            return codes;
        });
    }
}
