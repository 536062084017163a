/*
 * Room database implementation for a single WebLogEvent table. Room calls createOpenHelper to
 * build the SQLite helper from the supplied configuration, and createInvalidationTracker to watch
 * that table. No migrations or auto-migration specs are declared. The DAO is built on the first
 * request and shared after that.
 */
package kr.co.sysavan.ssweblog.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import weblog.WebLogDao;
import weblog.WebLogOpenHelperDelegate;

public final class WebLogDatabase_Impl extends WebLogDatabase {
    public static final int DEFAULT_VALUE;
    public volatile WebLogDao _webLogDao;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only WebLogEvent is tracked for changes.
        Map shadowsTablesMap = new HashMap(0);
        Map viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowsTablesMap, viewTables, "WebLogEvent");
    }

    @Override
    public final List f() {
        // Returns an empty, fixed-size list, so no schema migrations are provided.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        Map result = new HashMap();
        // WebLogDao is registered with an empty list, meaning it needs no type converters.
        result.put(WebLogDao.class, Collections.emptyList());
        return result;
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration dbRequest) {
        // The delegate carries the schema callbacks. The two hash strings are passed to Room
        // unchanged for its schema identity checks.
        RoomOpenHelper openHelper = new RoomOpenHelper(dbRequest, new WebLogOpenHelperDelegate(this), "217838cb27a0abeb68556abca1943ace", "5c06d0e64e4b571b41291d76a9f395db");
        Context context = dbRequest.context;
        // The helper needs a context, so a null one fails before any database is opened.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration configuration = new SupportSQLiteOpenHelper.Configuration(context, dbRequest.name, openHelper, false);
        return dbRequest.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public final WebLogDao getWebLogDao() {
        // Double-checked locking: the volatile field is read once without a lock, and only a null
        // result takes the monitor. The check repeats inside the lock, so two threads never create
        // two DAOs.
        WebLogDao webLogDao = this._webLogDao;
        if (webLogDao != null) {
            return webLogDao;
        }
        synchronized(this) {
            if (this._webLogDao == null) {
                this._webLogDao = new WebLogDao(this);
            }

            webLogDao = this._webLogDao;
            return webLogDao;
        }
    }
}
