/*
 * greenDAO entry point for the download database. It knows one entity table, creates or drops it,
 * and builds sessions from the DaoConfig made when the DAO class is registered. OpenHelper creates
 * the tables on a new file, and DevOpenHelper handles any version change by dropping and
 * recreating them.
 */
package com.ixsarex.yuanke.db.gen;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of schema version 1, in the form greenDAO's generator writes. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper. Raising it makes DevOpenHelper run onUpgrade, which deletes every
     * stored download record.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // Creating tables means creating this single table; a new entity needs its own line here
        // and in dropAllTables.
        TasksManagerModelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        TasksManagerModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Builds the DaoConfig for the DAO class, including its Properties. newSession later takes
        // it from daoConfigMap.
        registerDaoClass(TasksManagerModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session scope, loading the same row twice in one session gives back the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables on a new database. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a new database, where the table cannot
            // exist yet.
            createAllTables(db, false);
        }
    }

    /** Development helper: an upgrade drops and recreates all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS, so a missing table does not fail the upgrade. Recreating then
            // starts the table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
