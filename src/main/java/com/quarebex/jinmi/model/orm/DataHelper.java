package com.quarebex.jinmi.model.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quarebex.jinmi.ui.pushService.message.PushMessage;
import com.quarebex.jinmi.utils.Logs;

import java.sql.SQLException;

/**
 * 数据库操作类
 * 
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
	
	//数据库名称
	private static final String DATABASE_NAME = "jinmi.db";
	
	//数据库版本
	private static final int DATABASE_VERSION = 1;
	
	//推送消息表操作类
	private Dao<PushMessage, String> pushMessageDao = null;
	
	/**
	 * 默认构造
	 * @param context
	 */
	public DataHelper(Context context) {
		// A null factory makes SQLite use its default cursor factory. Raising DATABASE_VERSION
		// makes the helper call onUpgrade on existing installs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 数据库构造方法
	 * @param context
	 * @param databaseName
	 * @param factory
	 * @param databaseVersion
	 */
	public DataHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		// This always opens DATABASE_NAME at DATABASE_VERSION; the databaseName and
		// databaseVersion arguments are not used.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	/**
	 * 创建数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, PushMessage.class);
		} catch (SQLException e) {
			Logs.e(DataHelper.class.getName(), "创建数据库失败：" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新数据表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, 
			int oldVersion, int newVersion) {
		try {
			// The true argument makes dropTable ignore errors, such as a table that does not
			// exist. The table is then created anew at the current version.
			TableUtils.dropTable(connectionSource, PushMessage.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Logs.e(DataHelper.class.getName(), "更新数据库失败：" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭数据库
	 */
	@Override
	public void close() {
		super.close();
		// Clearing the cached DAO makes the next getPushMessDao call fetch it again.
		pushMessageDao = null;
	}
	
	/**
	 * 获取推送消息操作类
	 * @return
	 * @throws SQLException
	 */
	public Dao<PushMessage, String> getPushMessDao() throws SQLException {
		// The DAO is created lazily on the first call and then cached.
		if (pushMessageDao == null) {
			pushMessageDao = getDao(PushMessage.class);
		}
		return pushMessageDao;
	}
}
