/*
 * Maps TasksManagerModel to the TASKS_MANAGER_MODEL table. The long id is the "_id" primary key,
 * followed by nine nullable text columns. Writing binds the id first and then the text values in a
 * fixed order. Reading takes the same columns back by offset, so the Properties ordinals, the
 * CREATE statement, values() and readEntity must all keep the same order.
 */
package com.ixsarex.yuanke.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixsarex.yuanke.play.music.download.TasksManagerModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "TASKS_MANAGER_MODEL", in the form greenDAO's generator writes. */
public class TasksManagerModelDao extends AbstractDao<TasksManagerModel, Long> {

    public static final String TABLENAME = "TASKS_MANAGER_MODEL";

    /** Properties of entity TasksManagerModel; read by DaoConfig through reflection. */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag, mapped to column "_id"; every other property is a
         * plain text column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Suffix = new Property(2, String.class, "suffix", false, "SUFFIX");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Lessid = new Property(7, String.class, "lessid", false, "LESSID");
        public final static Property CourseId = new Property(8, String.class, "courseId", false, "COURSE_ID");
        public final static Property CourseStr = new Property(9, String.class, "courseStr", false, "COURSE_STR");
    }

    public TasksManagerModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // When ifNotExists is true, an existing table is left untouched instead of making the
        // statement fail.
        db.execSQL("CREATE TABLE " + constraint + "\"TASKS_MANAGER_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"SUFFIX\" TEXT," +
                "\"FILE_NAME\" TEXT," +
                "\"URL\" TEXT," +
                "\"PATH\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"LESSID\" TEXT," +
                "\"COURSE_ID\" TEXT," +
                "\"COURSE_STR\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false and the table is missing, the DROP statement fails.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASKS_MANAGER_MODEL\"");
    }

    /**
     * The order here decides the bind positions: name goes to 2, suffix to 3, and so on until
     * courseStr goes to 10. It must match the column order after "_id".
     */
    private static String[] values(TasksManagerModel e) {
        return new String[]{e.getName(), e.getSuffix(), e.getFileName(), e.getUrl(), e.getPath(),
                e.getType(), e.getLessid(), e.getCourseId(), e.getCourseStr()};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TasksManagerModel entity) {
        // Clearing first matters because null values are skipped below. Without it, a reused
        // statement would keep the previous entity's strings in those slots.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String[] v = values(entity);
        for (int i = 0; i < v.length; i++) {
            // Slot 1 holds the id, so element i goes to i + 2. For example, a null url (element 3)
            // leaves slot 5 unbound, which SQLite stores as NULL.
            if (v[i] != null) stmt.bindString(i + 2, v[i]);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TasksManagerModel entity) {
        stmt.clearBindings();
        // Same binding as above for the platform SQLiteStatement type.
        stmt.bindLong(1, entity.getId());
        String[] v = values(entity);
        for (int i = 0; i < v.length; i++) {
            if (v[i] != null) stmt.bindString(i + 2, v[i]);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column read, at the given offset.
        return cursor.getLong(offset);
    }

    @Override
    public TasksManagerModel readEntity(Cursor cursor, int offset) {
        TasksManagerModel entity = new TasksManagerModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    private static String str(Cursor cursor, int index) {
        // Keeps SQL NULL as a Java null instead of relying on what getString returns for a null
        // column.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void readEntity(Cursor cursor, TasksManagerModel entity, int offset) {
        // The id is read with getLong directly, since the primary key column is NOT NULL. The text
        // columns follow at offset + 1 to offset + 9, in Properties order.
        entity.setId(cursor.getLong(offset));
        entity.setName(str(cursor, offset + 1));
        entity.setSuffix(str(cursor, offset + 2));
        entity.setFileName(str(cursor, offset + 3));
        entity.setUrl(str(cursor, offset + 4));
        entity.setPath(str(cursor, offset + 5));
        entity.setType(str(cursor, offset + 6));
        entity.setLessid(str(cursor, offset + 7));
        entity.setCourseId(str(cursor, offset + 8));
        entity.setCourseStr(str(cursor, offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(TasksManagerModel entity, long rowId) {
        // Writes the new row id back into the entity after an insert and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TasksManagerModel entity) {
        // A null entity has no key; otherwise the primitive id is boxed.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TasksManagerModel entity) {
        // Always true, because a primitive id always has a value, including 0 on a new model.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on existing rows in addition to insert and delete.
        return true;
    }
}
