package kr.co.sysavan.ssweblog.db;

import U1.j0_2;

import android.content.Context;

import f0.k_2;
import f0.q_2;

import g0.a_2;

import j0.b_2;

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
    public final k_2 d() {
        Map shadowsTablesMap = new HashMap(0);
        Map viewTables = new HashMap(0);
        // There are no shadow tables and no views; only the WebLogEvent table is tracked.
        return new k_2(this, shadowsTablesMap, viewTables, "WebLogEvent");
    }

    @Override
    public final List f() {
        return Arrays.asList(new a_2[0]);
    }

    @Override
    public final Set g() {
        return new HashSet<>();
    }

    @Override
    public final Map h() {
        Map result = new HashMap();
        // WebLogDao maps to an empty list.
        result.put(WebLogDao.class, Collections.emptyList());
        return result;
    }

    @Override
    public final b_2 e(f0.e_2 dbRequest) {
        q_2 openHelper = new q_2(dbRequest, new WebLogOpenHelperDelegate(this), "217838cb27a0abeb68556abca1943ace", "5c06d0e64e4b571b41291d76a9f395db");
        Context context = dbRequest.b;
        // A null context fails here, after the open helper is built but before the configuration
        // is created.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        j0_2 configuration = new j0_2(context, dbRequest.c, openHelper, false);
        return dbRequest.a.j(configuration);
    }

    @Override
    public final WebLogDao getWebLogDao() {
        WebLogDao webLogDao = this._webLogDao;
        // The volatile fast path skips locking once the DAO exists, and the re-check under the
        // lock keeps two threads from each creating one.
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
