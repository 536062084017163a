/*
 * Builds one Room database file, ssweblog.db, on first use from the shared application, then
 * returns that same instance to every caller.
 */
package kr.co.sysavan.ssweblog.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import kr.co.sysavan.sscore.SharedApp;

@Database(entities = {LogEntry.class}, version = 1, exportSchema = false)
public abstract class WebLogDatabase extends RoomDatabase {
    private static volatile WebLogDatabase instance;

    public abstract WebLogDao logDao();

    public static WebLogDatabase getInstance() {
        // Double-checked locking: the volatile field and the second null check under the lock keep
        // two threads from building two databases.
        if (instance == null) {
            synchronized (WebLogDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(SharedApp.sharedApplication, WebLogDatabase.class, "ssweblog.db").build();
                }
            }
        }
        return instance;
    }
}
