/*
 * Stores app settings as key/value rows in a greenDAO AppData table, with the value held in a
 * field chosen by its type (integer, boolean, short or string). The insertOrUpdate overloads write
 * a value and return whether the write succeeded. Each getter reads one fixed key and falls back
 * to a built-in default when the row is missing or the read throws. An optional listener, set with
 * setListener, is notified after the two bass keys are written, so code that applies audio effects
 * can follow those setting changes.
 */
package daltevo.free.applications.database.helper;

import java.util.List;

import daltevo.free.applications.database.entities.AppData;
import daltevo.free.applications.database.entities.AppDataDao;
import daltevo.free.applications.database.entities.DaoSession;

public class AppDataHelper {
    private final DaoSession daoSession;
    /**
     * Optional; while null, writes to the bass keys notify nobody.
     */
    private AppDataUpdateListener listener;

    public AppDataHelper(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setListener(AppDataUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every row with this key. If there are none, it inserts a new row; otherwise it sets
     * only the integer field of the first match and updates that row, leaving any other matches
     * unchanged. Any exception is printed and reported as false.
     */
    public boolean insertOrUpdate(String key, Integer value) {
        boolean result = false;
        try {
            List<AppData> datas = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq(key)).build().list();
            if (datas.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                datas.get(0).value_I = value;
                daoSession.getAppDataDao().update(datas.get(0));
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean insertOrUpdate(String key, Boolean value) {
        boolean result = false;
        try {
            List<AppData> datas = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq(key)).build().list();
            if (datas.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                datas.get(0).value_B = value;
                daoSession.getAppDataDao().update(datas.get(0));
            }
            result = true;
            // Runs after result is set, so if the listener throws, the exception is caught and
            // printed and the method still returns true.
            if (key.equals("BASS_ENABLED") && listener != null)
                listener.bassEnabled(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean insertOrUpdate(String key, Short value) {
        boolean result = false;
        try {
            List<AppData> datas = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq(key)).build().list();
            if (datas.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                datas.get(0).value_S = value;
                daoSession.getAppDataDao().update(datas.get(0));
            }
            result = true;
            // Same rule as the boolean overload: only a successful write of BASS_STRENGTH reaches
            // the listener.
            if (key.equals("BASS_STRENGTH") && listener != null)
                listener.bassStrengthChanges(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean insertOrUpdate(String key, String value) {
        boolean result = false;
        try {
            List<AppData> datas = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq(key)).build().list();
            if (datas.size() == 0)
                daoSession.getAppDataDao().insert(new AppData(key, value));
            else {
                datas.get(0).value_St = value;
                daoSession.getAppDataDao().update(datas.get(0));
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * unique() gives null when no row has the key and throws when several do, so in either case
     * the read throws and the empty catch keeps the default (true here; REPEAT and BASS_ENABLED
     * default to false, PLAY_NEXT_SONG to true).
     */
    public boolean getBackgroundPlay() {
        boolean result = true;
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("BACKGROUND_PLAY")).build().unique();
            result = data.getValue_B();
        } catch (Exception e) {
        }
        return result;
    }

    public boolean getRepeat() {
        boolean result = false;
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("REPEAT")).build().unique();
            result = data.getValue_B();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Falls back to 260 in two cases: the row is missing, so the read throws, or the row exists
     * but its integer field is null.
     */
    public Integer getOverlaySize() {
        Integer overlaySize;
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("OVERLAY_SIZE")).build().unique();
            overlaySize = data.getValue_I();
            if (overlaySize == null)
                overlaySize = 260;
        } catch (Exception e) {
            overlaySize = 260;
        }
        return overlaySize;
    }

    public boolean getBassEnabled() {
        boolean result = false;
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("BASS_ENABLED")).build().unique();
            result = data.getValue_B();
        } catch (Exception e) {
        }
        return result;
    }

    public boolean getPlayNextSong() {
        boolean result = true;
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("PLAY_NEXT_SONG")).build().unique();
            result = data.getValue_B();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Starts at 1000, so a missing row yields 1000; an existing row's short field is returned as
     * stored.
     */
    public Short getBassStrength() {
        Short bassStrength = 1000;
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("BASS_STRENGTH")).build().unique();
            bassStrength = data.getValue_S();
        } catch (Exception e) {
        }
        return bassStrength;
    }

    /**
     * Clears the session's cached entities first, so the id is read from the database rather than
     * from an AppData object kept from an earlier query. A missing row yields an empty string.
     */
    public String getDeviceId() {
        daoSession.clear();
        String deviceId = "";
        try {
            AppData data = daoSession.getAppDataDao().queryBuilder().where(AppDataDao.Properties.Key.eq("DEVICE_ID")).build().unique();
            deviceId = data.getValue_St();
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Callback for bass setting changes, fired by the insertOrUpdate overloads for BASS_ENABLED
     * and BASS_STRENGTH.
     */
    public interface AppDataUpdateListener {
        void bassStrengthChanges(short bassStrength);

        void bassEnabled(boolean enabled);
    }


}
