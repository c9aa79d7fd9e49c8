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
 * greenDAO access to the VIDEO table.
 */
public class VideoDao extends AbstractDao<Video, Long> {

    public static final String TABLENAME = "VIDEO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
        public final static Property Size = new Property(4, long.class, "size", false, "SIZE");
        public final static Property Thumbnail = new Property(5, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
    }

    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"VIDEO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"NAME\" TEXT,"
                + " \"DATA\" TEXT, \"DURATION\" INTEGER NOT NULL, \"SIZE\" INTEGER NOT NULL, \"THUMBNAIL\" TEXT,"
                + " \"TYPE\" INTEGER NOT NULL)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Video entity) {
        stmt.clearBindings();
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.name != null) stmt.bindString(2, entity.name);
        if (entity.data != null) stmt.bindString(3, entity.data);
        stmt.bindLong(4, entity.duration);
        stmt.bindLong(5, entity.size);
        if (entity.thumbnail != null) stmt.bindString(6, entity.thumbnail);
        stmt.bindLong(7, entity.type);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Video entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Video readEntity(Cursor cursor, int offset) {
        Video entity = new Video();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Video entity, int offset) {
        entity.id = readKey(cursor, offset);
        entity.name = cursor.getString(offset + 1);
        entity.data = cursor.getString(offset + 2);
        entity.duration = cursor.getLong(offset + 3);
        entity.size = cursor.getLong(offset + 4);
        entity.thumbnail = cursor.getString(offset + 5);
        entity.type = cursor.getInt(offset + 6);
    }

    @Override
    protected Long updateKeyAfterInsert(Video entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(Video entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(Video entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
