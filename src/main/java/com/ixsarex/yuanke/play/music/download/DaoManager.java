/*
 * Singleton owner of the download database connection. init stores the application context, and
 * getDaoSession opens the database on first use and then returns the same session. closeConnection
 * clears and closes everything, so the next getDaoSession opens a fresh connection. Every method
 * is synchronized on the one instance.
 */
package com.ixsarex.yuanke.play.music.download;

import android.content.Context;

import com.ixsarex.yuanke.db.gen.DaoMaster;
import com.ixsarex.yuanke.db.gen.DaoSession;

/** Holds the one greenDAO session of the download database; reopens it after closeConnection(). */
public class DaoManager {
    private static final String DB_NAME = "yuanke_download.db";
    private static final DaoManager INSTANCE = new DaoManager();

    private Context context;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first call wins; later calls do not replace the stored context. Storing the application
     * context avoids holding on to an activity.
     */
    public synchronized void init(Context context) {
        if (this.context == null) this.context = context.getApplicationContext();
    }

    /**
     * init must have been called first, because the helper is built with the stored context, which
     * is null until then.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            // getWritableDb opens or creates the file, running the helper's onCreate or onUpgrade
            // as needed.
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized void closeConnection() {
        if (daoSession != null) {
            // Clearing the identity cache first means entities returned earlier are no longer
            // shared with a later session.
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
