/*
 * Writes, counts and looks up treasure rows in the ITEMS table through DBHelper, in the same way
 * as the adventure DAO. isNew is stored as 1 or 0, and updateIsNew moves every row from the
 * opposite flag value to the given one.
 */
package com.example.wordhi.dao.imp;

import android.content.Context;

import com.example.wordhi.bean.Treasure;
import com.example.wordhi.dao.ContentBeanDao;
import com.example.wordhi.dao.db.DBHelper;

public class TreasureDaoImp implements ContentBeanDao.ItemsBeanDao {

	@Override
	public boolean save(Context context,Treasure treasure) {
		// netId goes into _ID, and treasure.introduce is written to the ABSTRACT column. The bound
		// values follow this column order.
		String sql = "insert into ITEMS"
				+ "(_ID,ADV_ID,FOOT_ID,PLOT_ID,NAME,TYPE,"
				+ "ABSTRACT,PRICE,GRADE,IS_NEW)" + " values (?,?,?,?,?,?,?,?,?,?);";
		int isNew = treasure.isNew ? 1:0;
		return DBHelper.exec(context,
				sql,
				treasure.netId,
				treasure.advId,
				treasure.footId,
				treasure.plotId,
				treasure.name,
				treasure.type,
				treasure.introduce,
				treasure.price, 
				treasure.grade,
				isNew);
	}

	@Override
	public int getCount(Context context,int isNew) {
		String sql = "select COUNT(ID) from ITEMS where IS_NEW=?";
		return DBHelper.getCount(context, sql, isNew+"");
	}

	@Override
	public boolean updateIsNew(Context context,int newIsNew) {
		String sql = "update ITEMS  set IS_NEW=? where IS_NEW=?";
		// newIsNew 1 gives oldIsNew 0, so all rows with IS_NEW=0 become 1.
		int oldIsNew = 0 == newIsNew ? 1:0;
		return DBHelper.exec(context,sql, newIsNew,oldIsNew);
	}

	@Override
	public boolean isHava(Context context,int netId) {
		String sql = "select COUNT(ID) from ITEMS where _ID=?";
		// netId is compared, as a string, with _ID, the column that save fills.
		return DBHelper.havaData(context, sql, netId + "");
	}

}
