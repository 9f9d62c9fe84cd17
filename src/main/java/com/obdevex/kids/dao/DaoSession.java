/*
 * Holds one greenDAO session over a database. For each of the thirteen entity types it copies the
 * shared DaoConfig from the given map, gives the copy its own identity scope, builds the matching
 * DAO on it and registers that DAO under the entity class. Callers reach DAOs through the getters
 * or through AbstractDaoSession's entity-based methods, which find the DAO by that registration.
 * clear() empties every entity cache and leaves the DAOs usable.
 */
package com.obdevex.kids.dao;

import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.entities.Test;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Copies of the map's template configs. Each holds this session's identity scope, so its
     * entity cache is not shared with other sessions built from the same map.
     */
    private final DaoConfig authPassDaoConfig;
    private final DaoConfig authPhoneDaoConfig;
    private final DaoConfig chatMessageDaoConfig;
    private final DaoConfig groupChatMessageDaoConfig;
    private final DaoConfig isChagerDaoConfig;
    private final DaoConfig isDetachedDaoConfig;
    private final DaoConfig isLowbatDaoConfig;
    private final DaoConfig kickUserDaoConfig;
    private final DaoConfig ownerChangeDaoConfig;
    private final DaoConfig pushFencingDaoConfig;
    private final DaoConfig sosMsgDaoConfig;
    private final DaoConfig taobaoMessageDaoConfig;
    private final DaoConfig testDaoConfig;

    /**
     * One DAO per entity, made once in the constructor, bound to this session and returned by the
     * getters below.
     */
    private final AuthPassDao authPassDao;
    private final AuthPhoneDao authPhoneDao;
    private final ChatMessageDao chatMessageDao;
    private final GroupChatMessageDao groupChatMessageDao;
    private final IsChagerDao isChagerDao;
    private final IsDetachedDao isDetachedDao;
    private final IsLowbatDao isLowbatDao;
    private final KickUserDao kickUserDao;
    private final OwnerChangeDao ownerChangeDao;
    private final PushFencingDao pushFencingDao;
    private final SosMsgDao sosMsgDao;
    private final TaobaoMessageDao taobaoMessageDao;
    private final TestDao testDao;

    /**
     * Order matters: each config is cloned and its scope set before the DAO that reads it is
     * built, and each DAO exists before registerDao maps its entity class to it. A DAO class
     * absent from daoConfigMap makes get return null and clone throw NullPointerException, so the
     * map must hold all thirteen. type picks the cache: for example, IdentityScopeType.Session
     * gives each config a scope and None gives none.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The session keeps db so its generic insert, load and query calls run against it.
        super(db);

        // Cloning keeps the map's own config untouched. Setting the scope on the shared original
        // would let every session from that map share one entity cache.
        authPassDaoConfig = daoConfigMap.get(AuthPassDao.class).clone();
        authPassDaoConfig.initIdentityScope(type);

        authPhoneDaoConfig = daoConfigMap.get(AuthPhoneDao.class).clone();
        authPhoneDaoConfig.initIdentityScope(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        groupChatMessageDaoConfig = daoConfigMap.get(GroupChatMessageDao.class).clone();
        groupChatMessageDaoConfig.initIdentityScope(type);

        isChagerDaoConfig = daoConfigMap.get(IsChagerDao.class).clone();
        isChagerDaoConfig.initIdentityScope(type);

        isDetachedDaoConfig = daoConfigMap.get(IsDetachedDao.class).clone();
        isDetachedDaoConfig.initIdentityScope(type);

        isLowbatDaoConfig = daoConfigMap.get(IsLowbatDao.class).clone();
        isLowbatDaoConfig.initIdentityScope(type);

        kickUserDaoConfig = daoConfigMap.get(KickUserDao.class).clone();
        kickUserDaoConfig.initIdentityScope(type);

        ownerChangeDaoConfig = daoConfigMap.get(OwnerChangeDao.class).clone();
        ownerChangeDaoConfig.initIdentityScope(type);

        pushFencingDaoConfig = daoConfigMap.get(PushFencingDao.class).clone();
        pushFencingDaoConfig.initIdentityScope(type);

        sosMsgDaoConfig = daoConfigMap.get(SosMsgDao.class).clone();
        sosMsgDaoConfig.initIdentityScope(type);

        taobaoMessageDaoConfig = daoConfigMap.get(TaobaoMessageDao.class).clone();
        taobaoMessageDaoConfig.initIdentityScope(type);

        testDaoConfig = daoConfigMap.get(TestDao.class).clone();
        testDaoConfig.initIdentityScope(type);

        // Each DAO receives the session's copy, so entities it loads fill this session's cache.
        authPassDao = new AuthPassDao(authPassDaoConfig, this);
        authPhoneDao = new AuthPhoneDao(authPhoneDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        groupChatMessageDao = new GroupChatMessageDao(groupChatMessageDaoConfig, this);
        isChagerDao = new IsChagerDao(isChagerDaoConfig, this);
        isDetachedDao = new IsDetachedDao(isDetachedDaoConfig, this);
        isLowbatDao = new IsLowbatDao(isLowbatDaoConfig, this);
        kickUserDao = new KickUserDao(kickUserDaoConfig, this);
        ownerChangeDao = new OwnerChangeDao(ownerChangeDaoConfig, this);
        pushFencingDao = new PushFencingDao(pushFencingDaoConfig, this);
        sosMsgDao = new SosMsgDao(sosMsgDaoConfig, this);
        taobaoMessageDao = new TaobaoMessageDao(taobaoMessageDaoConfig, this);
        testDao = new TestDao(testDaoConfig, this);

        // Registration lets generic calls such as insert(entity) or load(Class, key) find the DAO
        // from an entity's class; an unregistered entity would not be found by them.
        registerDao(AuthPass.class, authPassDao);
        registerDao(AuthPhone.class, authPhoneDao);
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(GroupChatMessage.class, groupChatMessageDao);
        registerDao(IsChager.class, isChagerDao);
        registerDao(IsDetached.class, isDetachedDao);
        registerDao(IsLowbat.class, isLowbatDao);
        registerDao(KickUser.class, kickUserDao);
        registerDao(OwnerChange.class, ownerChangeDao);
        registerDao(PushFencing.class, pushFencingDao);
        registerDao(SosMsg.class, sosMsgDao);
        registerDao(TaobaoMessage.class, taobaoMessageDao);
        registerDao(Test.class, testDao);
    }
    
    /**
     * Drops cached entities from every scope so the next load reads rows from the database again.
     * This matters when rows change by means other than these DAOs, since cached objects would
     * otherwise be returned unchanged. With IdentityScopeType.None there is nothing to clear.
     */
    public void clear() {
        authPassDaoConfig.clearIdentityScope();
        authPhoneDaoConfig.clearIdentityScope();
        chatMessageDaoConfig.clearIdentityScope();
        groupChatMessageDaoConfig.clearIdentityScope();
        isChagerDaoConfig.clearIdentityScope();
        isDetachedDaoConfig.clearIdentityScope();
        isLowbatDaoConfig.clearIdentityScope();
        kickUserDaoConfig.clearIdentityScope();
        ownerChangeDaoConfig.clearIdentityScope();
        pushFencingDaoConfig.clearIdentityScope();
        sosMsgDaoConfig.clearIdentityScope();
        taobaoMessageDaoConfig.clearIdentityScope();
        testDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same instance on every call; no DAO is created after the
     * constructor.
     */
    public AuthPassDao getAuthPassDao() {
        return authPassDao;
    }

    public AuthPhoneDao getAuthPhoneDao() {
        return authPhoneDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public GroupChatMessageDao getGroupChatMessageDao() {
        return groupChatMessageDao;
    }

    public IsChagerDao getIsChagerDao() {
        return isChagerDao;
    }

    public IsDetachedDao getIsDetachedDao() {
        return isDetachedDao;
    }

    public IsLowbatDao getIsLowbatDao() {
        return isLowbatDao;
    }

    public KickUserDao getKickUserDao() {
        return kickUserDao;
    }

    public OwnerChangeDao getOwnerChangeDao() {
        return ownerChangeDao;
    }

    public PushFencingDao getPushFencingDao() {
        return pushFencingDao;
    }

    public SosMsgDao getSosMsgDao() {
        return sosMsgDao;
    }

    public TaobaoMessageDao getTaobaoMessageDao() {
        return taobaoMessageDao;
    }

    public TestDao getTestDao() {
        return testDao;
    }

}
