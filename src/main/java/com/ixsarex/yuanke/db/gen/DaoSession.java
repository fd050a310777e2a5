/*
 * Per-session greenDAO state. It clones the master's config for the single entity, gives that
 * clone its own identity scope, and builds the DAO on it. clear() drops the cached entities, so
 * later reads go to the database again.
 */
package com.ixsarex.yuanke.db.gen;

import com.ixsarex.yuanke.play.music.download.TasksManagerModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Session holding one DAO per entity, in the form greenDAO's generator writes. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tasksManagerModelDaoConfig;
    private final TasksManagerModelDao tasksManagerModelDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so that this session's identity cache is not shared with other sessions made from
        // the same DaoMaster.
        tasksManagerModelDaoConfig = daoConfigMap.get(TasksManagerModelDao.class).clone();
        // The scope type comes from newSession, which uses Session when none is given.
        tasksManagerModelDaoConfig.initIdentityScope(type);
        tasksManagerModelDao = new TasksManagerModelDao(tasksManagerModelDaoConfig, this);
        registerDao(TasksManagerModel.class, tasksManagerModelDao);
    }

    public void clear() {
        // Cached entities are discarded, but the database rows stay. DaoManager calls this before
        // dropping the session.
        tasksManagerModelDaoConfig.clearIdentityScope();
    }

    public TasksManagerModelDao getTasksManagerModelDao() {
        return tasksManagerModelDao;
    }
}
