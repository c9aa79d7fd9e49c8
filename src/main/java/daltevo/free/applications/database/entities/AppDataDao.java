package daltevo.free.applications.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the APP_DATA table; booleans and shorts are stored as integers.
 */
public class AppDataDao extends AbstractDao<AppData, Long> {

    public static final String TABLENAME = "APP_DATA";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value_I = new Property(2, Integer.class, "value_I", false, "VALUE_I");
        public final static Property Value_B = new Property(3, Boolean.class, "value_B", false, "VALUE_B");
        public final static Property Value_S = new Property(4, Short.class, "value_S", false, "VALUE_S");
        public final static Property Value_St = new Property(5, String.class, "value_St", false, "VALUE_ST");
    }

    public AppDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"APP_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"KEY\" TEXT,"
                + " \"VALUE_I\" INTEGER, \"VALUE_B\" INTEGER, \"VALUE_S\" INTEGER, \"VALUE_ST\" TEXT)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AppData entity) {
        stmt.clearBindings();
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.key != null) stmt.bindString(2, entity.key);
        if (entity.value_I != null) stmt.bindLong(3, entity.value_I);
        if (entity.value_B != null) stmt.bindLong(4, entity.value_B ? 1L : 0L);
        if (entity.value_S != null) stmt.bindLong(5, entity.value_S);
        if (entity.value_St != null) stmt.bindString(6, entity.value_St);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected AppData readEntity(Cursor cursor, int offset) {
        AppData entity = new AppData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, AppData entity, int offset) {
        entity.id = readKey(cursor, offset);
        entity.key = cursor.getString(offset + 1);
        entity.value_I = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.value_B = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
        entity.value_S = cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4);
        entity.value_St = cursor.getString(offset + 5);
    }

    @Override
    protected Long updateKeyAfterInsert(AppData entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(AppData entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(AppData entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
