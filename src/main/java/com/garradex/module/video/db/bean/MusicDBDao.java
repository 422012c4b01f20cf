/*
 * Maps MusicDB objects to and from the MUSIC_DB table through the hooks greenDAO's AbstractDao
 * calls for insert, load and update. Column order is fixed in three places that must agree: the
 * Properties ordinals, the CREATE TABLE statement, and the bind and read methods. Statements bind
 * by 1-based slot while cursors read from a 0-based offset, so column n is slot n+1 when binding
 * and offset+n when reading. Adding a column means extending all of these places in the same
 * order.
 */
package com.garradex.module.video.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_DB".
 */
public class MusicDBDao extends AbstractDao<MusicDB, Long> {

    public static final String TABLENAME = "MUSIC_DB";

    /**
     * Properties of entity MusicDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, and the last is the real column name, so id
         * lives in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, int.class, "songId", false, "SONG_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Singer = new Property(3, String.class, "singer", false, "SINGER");
        public final static Property Duration = new Property(4, String.class, "duration", false, "DURATION");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
    }


    public MusicDBDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER NOT NULL ," + // 1: songId
                "\"NAME\" TEXT," + // 2: name
                "\"SINGER\" TEXT," + // 3: singer
                "\"DURATION\" TEXT," + // 4: duration
                "\"COVER\" TEXT," + // 5: cover
                "\"PATH\" TEXT);"); // 6: path
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicDB entity) {
        // Clearing first matters because the statement is reused: a slot skipped below for a null
        // field would otherwise keep the previous entity's value. Cleared slots are written as SQL
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, which lets the AUTOINCREMENT key assign the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // songId is a primitive and its column is NOT NULL, so it is always bound; an unset songId
        // is stored as 0.
        stmt.bindLong(2, entity.getSongId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(4, singer);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(5, duration);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicDB entity) {
        // Same binding as the DatabaseStatement version above, but for the raw Android statement
        // type; the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(4, singer);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(5, duration);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicDB readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that SQL NULL comes back as Java null.
        // songId is read directly because its column cannot be NULL.
        MusicDB entity = new MusicDB( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // songId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // singer
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // duration
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // path
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicDB entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the
        // constructor-based read above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSinger(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicDB entity, long rowId) {
        // Writes the database-assigned row id into the entity, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicDB entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicDB entity) {
        // Unlike getKey, this method requires a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
