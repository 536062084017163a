package kr.co.sysavan.ssweblog.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Blocking calls: callers run them on IO or worker threads.
 */
@Dao
public interface WebLogDao {
    @Insert
    void insert(LogEntry entry);

    @Query("SELECT * FROM weblogevent ORDER BY id ASC LIMIT :limit")
    List<LogEntry> getLogs(int limit);

    @Query("DELETE FROM weblogevent WHERE id <= :lastId")
    void deleteUpTo(long lastId);
}
