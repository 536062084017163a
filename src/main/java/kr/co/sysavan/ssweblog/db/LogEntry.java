package kr.co.sysavan.ssweblog.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored web-log event: the event's JSON text, in insertion order (id 0 lets Room assign it).
 */
@Entity(tableName = "WebLogEvent")
public class LogEntry {
    @NonNull
    public final String text;
    @PrimaryKey(autoGenerate = true)
    public final long id;

    public LogEntry(@NonNull String text, long id) {
        this.text = text;
        this.id = id;
    }
}
