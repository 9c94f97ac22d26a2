/*
 * greenDAO session holding one DAO, for UserCompanyHistory. It is built from a clone of the shared
 * config with its own identity scope and registered with the base session so generic entity calls
 * reach it.
 */
package com.elvelin.yhj.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userCompanyHistoryDaoConfig;

    private final UserCompanyHistoryDao userCompanyHistoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the shared config map.
        userCompanyHistoryDaoConfig = daoConfigMap.get(UserCompanyHistoryDao.class).clone();
        userCompanyHistoryDaoConfig.initIdentityScope(type);

        userCompanyHistoryDao = new UserCompanyHistoryDao(userCompanyHistoryDaoConfig, this);

        registerDao(UserCompanyHistory.class, userCompanyHistoryDao);
    }

    public void clear() {
        // Empties the cached entities, so later reads go to the database.
        userCompanyHistoryDaoConfig.getIdentityScope().clear();
    }

    public UserCompanyHistoryDao getUserCompanyHistoryDao() {
        return userCompanyHistoryDao;
    }

}
