/*
 * Keeps a greenDAO table of media files, where each Video row is marked audio or video by its Type
 * column (AUDIO 0, VIDEO 1) and matched by its file path in data. insertIfNotExists, update and
 * delete change single rows and return false only when the database call throws. The list methods
 * filter by type and can sort by name, size or duration. Each list method first clears the
 * session's entity cache, so results come from the database, and returns an empty list if the
 * query fails.
 */
package daltevo.free.applications.database.helper;

import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import daltevo.free.applications.database.entities.DaoSession;
import daltevo.free.applications.database.entities.Video;
import daltevo.free.applications.database.entities.VideoDao;

public class MediaHelper {
    /**
     * Sort-key and media-type codes; AUDIO and VIDEO are the values compared against the Type
     * column in the queries below.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_DURATION = 1;
    public static final int TYPE_SIZE = 2;
    public static final int TYPE_NULL = -1;
    public static final int AUDIO = 0;
    public static final int VIDEO = 1;
    private static final String TAG = "MediaHelper";
    private final DaoSession daoSession;

    public MediaHelper(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Matches on the data path. With no match, the given video is inserted. A match whose file
     * still exists returns true with nothing written. A match whose file is gone from disk is
     * deleted and this call inserts nothing, so the given video is added only on a later call.
     * Only an exception, which is logged, gives false.
     */
    public boolean insertIfNotExists(Video video) {
        boolean result = true;
        try {
            List<Video> videos = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Data.eq(video.data)).build().list();
            if (videos.size() != 0)
                if (!new File(videos.get(0).data).exists()) {
                    daoSession.getVideoDao().delete(videos.get(0));
                } else
                    return true;
            else
                daoSession.getVideoDao().insert(video);
        } catch (Exception e) {
            Log.e(TAG, "updateMedia: " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Writes the entity's current fields to its stored row; any exception is logged with an
     * "updateMedia" prefix and returned as false.
     */
    public boolean update(Video video) {
        boolean result;
        try {
            daoSession.getVideoDao().update(video);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "updateMedia: " + e.getMessage());
            result = false;
        }
        return result;
    }

    public List<Video> getVideos() {
        // Without clearing, greenDAO's identity scope could return entities cached from earlier
        // loads, including in-memory edits that were never written to the database.
        daoSession.clear();
        // Collections.emptyList() is immutable, so callers that receive it after a failed query
        // cannot add to it.
        List<Video> videos = Collections.emptyList();
        try {
            videos = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(VIDEO)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getVideosOrderByName(boolean isAsc) {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            QueryBuilder<Video> qb = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(VIDEO));
            // isAsc true sorts by Name ascending and false sorts descending; the same choice
            // applies to Size and Duration in the methods below.
            if (isAsc)
                qb.orderAsc(VideoDao.Properties.Name);
            else
                qb.orderDesc(VideoDao.Properties.Name);
            videos = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getVideosOrderBySize(boolean isAsc) {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            QueryBuilder<Video> qb = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(VIDEO));
            if (isAsc)
                qb.orderAsc(VideoDao.Properties.Size);
            else
                qb.orderDesc(VideoDao.Properties.Size);
            videos = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getVideosOrderByDuration(boolean isAsc) {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            QueryBuilder<Video> qb = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(VIDEO));
            if (isAsc)
                qb.orderAsc(VideoDao.Properties.Duration);
            else
                qb.orderDesc(VideoDao.Properties.Duration);
            videos = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getAudios() {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            // Same as getVideos, but with Type equal to AUDIO (0).
            videos = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(AUDIO)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getAudiosOrderByName(boolean isAsc) {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            QueryBuilder<Video> qb = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(AUDIO));
            if (isAsc)
                qb.orderAsc(VideoDao.Properties.Name);
            else
                qb.orderDesc(VideoDao.Properties.Name);
            videos = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getAudiosOrderBySize(boolean isAsc) {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            QueryBuilder<Video> qb = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(AUDIO));
            if (isAsc)
                qb.orderAsc(VideoDao.Properties.Size);
            else
                qb.orderDesc(VideoDao.Properties.Size);
            videos = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Video> getAudiosOrderByDuration(boolean isAsc) {
        daoSession.clear();
        List<Video> videos = Collections.emptyList();
        try {
            QueryBuilder<Video> qb = daoSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Type.eq(AUDIO));
            if (isAsc)
                qb.orderAsc(VideoDao.Properties.Duration);
            else
                qb.orderDesc(VideoDao.Properties.Duration);
            videos = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Removes the entity's row; failures are logged with a "DeleteMedia" prefix and returned as
     * false.
     */
    public boolean delete(Video video) {
        boolean result;
        try {
            daoSession.getVideoDao().delete(video);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "DeleteMedia: " + e.getMessage());
            result = false;
        }
        return result;
    }
}
