/*
 * Keeps one process-wide holder for the downloaded-songs database and hands out a single
 * MusicDBDao built on it. init must run before getInstance, which returns null until then. The
 * database file and table are opened only on the first getMusicDBDao call, and later calls reuse
 * that same DAO.
 */
package com.garradex.module.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garradex.module.video.db.bean.MusicDBDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 已下载歌曲的数据库，文件 video_music.db
 */
public class DBHelper {
    private static final String DB_NAME = "video_music.db";
    private static final int DB_VERSION = 1;

    private static DBHelper instance = null;

    private final Context context;
    private MusicDBDao musicDBDao = null;

    private DBHelper(Context context) {
        this.context = context;
    }

    /**
     * 传入 application context；换了 context 时重新建立
     */
    public static void init(Context context) {
        // A new holder is built only when the context object differs by identity. The old holder's
        // DAO is not carried over, so the next getMusicDBDao opens the file again.
        if (instance == null || instance.context != context) {
            instance = new DBHelper(context);
        }
    }

    public static DBHelper getInstance() {
        return instance;
    }

    /**
     * 第一次使用时打开数据库（并建表）
     */
    public synchronized MusicDBDao getMusicDBDao() {
        // Because the method is synchronized and checks for null, concurrent first calls still
        // build only one helper and one DAO.
        if (musicDBDao == null) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // onCreate runs only when the database file does not exist yet, so the table
                    // is created without IF NOT EXISTS.
                    MusicDBDao.createTable(new StandardDatabase(db), false);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            DaoConfig config = new DaoConfig(new StandardDatabase(helper.getWritableDatabase()), MusicDBDao.class);
            // With no identity scope, each load builds a fresh MusicDB object rather than
            // returning a cached one.
            config.initIdentityScope(IdentityScopeType.None);
            musicDBDao = new MusicDBDao(config);
        }
        return musicDBDao;
    }
}
