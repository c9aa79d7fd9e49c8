package daltevo.free.applications.database.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The session's DAOs; clear() drops the entities cached in its identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoDaoConfig;
    private final DaoConfig appDataDaoConfig;
    private final VideoDao videoDao;
    private final AppDataDao appDataDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);
        appDataDaoConfig = daoConfigMap.get(AppDataDao.class).clone();
        appDataDaoConfig.initIdentityScope(type);
        videoDao = new VideoDao(videoDaoConfig, this);
        appDataDao = new AppDataDao(appDataDaoConfig, this);
        registerDao(Video.class, videoDao);
        registerDao(AppData.class, appDataDao);
    }

    public void clear() {
        videoDaoConfig.clearIdentityScope();
        appDataDaoConfig.clearIdentityScope();
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public AppDataDao getAppDataDao() {
        return appDataDao;
    }
}
