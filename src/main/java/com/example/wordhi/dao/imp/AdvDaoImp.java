/*
 * Stores and reads Adventure records in the ADVENTURES table through DBHelper's static helpers.
 * Writes hand DBHelper.exec the positional bind arguments in the same order as the column list.
 * Reads give DBHelper.query an IQuery handler; each handle call builds one Adventure from the
 * cursor's current row and appends it to a local list, which the method returns once the query
 * call has finished. The boolean isNew is stored as 0 or 1 in IS_NEW and mapped back on read.
 */
package com.example.wordhi.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.example.wordhi.bean.Adventure;
import com.example.wordhi.dao.ContentBeanDao;
import com.example.wordhi.dao.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AdvDaoImp implements ContentBeanDao.AdventuresBeanDao {

	@Override
	public void save(Context context,Adventure adv) {
		String sql = "insert into ADVENTURES "
				+ "(_ID,NAME,IMG,EDITED_AUTHOR,ORIGINAL_AUTHOR,FOOTPRINTNUM,PRICE,NOWPRICE,ABSTRACTS,SUBSCRIBE_COUNT,CATEGORY_ID,IS_NEW) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?)";
		// IS_NEW is an integer column, so true is written as 1 and false as 0.
		int isNew = adv.isNew? 1:0;
		// The order here must match the column list above. netId goes into _ID, and the ID column
		// is not part of the insert.
		Object[] bindArgs = {adv.netId,adv.name,adv.imgName,adv.editedAuthor
				,adv.originalAuthor,adv.footNum,adv.price,adv.nowPrice
				,adv.abstracts,adv.subscribeCount,adv.categoryId,isNew};
		DBHelper.exec(context,sql, bindArgs);
	}

	@Override
	public List<Adventure> query(Context context,int pageSize,int pageNum) {
		// In SQLite, "limit ?,?" takes the offset first and then the row count.
		String sql = "select * from ADVENTURES limit ?,?";
		final List<Adventure> list = new ArrayList<Adventure>();
		DBHelper.IQuery handler = new DBHelper.IQuery() {
			@Override
			public void handle(Cursor cursor) {
				Adventure adv = new Adventure();
				// ID and _ID are separate columns. ID fills id, and _ID fills netId, which matches
				// what save writes.
				adv.id  = cursor.getInt(cursor.getColumnIndex("ID"));
				adv.netId  = cursor.getInt(cursor.getColumnIndex("_ID"));
				adv.name =  cursor.getString(cursor.getColumnIndex("NAME"));
				adv.imgName = cursor.getString(cursor.getColumnIndex("IMG"));
				adv.editedAuthor = cursor.getString(cursor.getColumnIndex("EDITED_AUTHOR"));
				adv.originalAuthor = cursor.getString(cursor.getColumnIndex("ORIGINAL_AUTHOR"));
				adv.footNum = cursor.getInt(cursor.getColumnIndex("FOOTPRINTNUM"));
				adv.price = cursor.getInt(cursor.getColumnIndex("PRICE"));
				adv.nowPrice = cursor.getInt(cursor.getColumnIndex("NOWPRICE"));
				adv.abstracts = cursor.getString(cursor.getColumnIndex("ABSTRACTS"));
				adv.subscribeCount = cursor.getInt(cursor.getColumnIndex("SUBSCRIBE_COUNT"));
				adv.categoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
				int newAdv = cursor.getInt(cursor.getColumnIndex("IS_NEW"));
				// Any nonzero stored value reads as true, not only 1.
				adv.isNew = 0!=newAdv;
				list.add(adv);
			}
		};
		// pageNum is 1-based. For example, pageSize 10 and pageNum 3 give offset 20, so rows 21 to
		// 30 are returned. Both values are bound as strings.
		DBHelper.query(context,sql, handler, (pageNum-1)*pageSize+"", pageSize+"");
		return list;
	}

	@Override
	public boolean findById(Context context,String _id) {
		String sql = "select COUNT(ID) from ADVENTURES where _ID=?;";
		// _id is matched against the _ID column, which save fills from netId.
		return DBHelper.havaData(context,sql, _id);
	}

	@Override
	public List<Adventure> find(Context context) {
		final List<Adventure> list = new ArrayList<Adventure>();
		String sql = "select * from ADVENTURES";
		// This row mapping repeats the one in query, so a column change must be made in both
		// places.
		DBHelper.IQuery handler = new DBHelper.IQuery() {
			@Override
			public void handle(Cursor cursor) {
				Adventure adv = new Adventure();
				adv.id  = cursor.getInt(cursor.getColumnIndex("ID"));
				adv.netId  = cursor.getInt(cursor.getColumnIndex("_ID"));
				adv.name =  cursor.getString(cursor.getColumnIndex("NAME"));
				adv.imgName = cursor.getString(cursor.getColumnIndex("IMG"));
				adv.editedAuthor = cursor.getString(cursor.getColumnIndex("EDITED_AUTHOR"));
				adv.originalAuthor = cursor.getString(cursor.getColumnIndex("ORIGINAL_AUTHOR"));
				adv.footNum = cursor.getInt(cursor.getColumnIndex("FOOTPRINTNUM"));
				adv.price = cursor.getInt(cursor.getColumnIndex("PRICE"));
				adv.nowPrice = cursor.getInt(cursor.getColumnIndex("NOWPRICE"));
				adv.abstracts = cursor.getString(cursor.getColumnIndex("ABSTRACTS"));
				adv.subscribeCount = cursor.getInt(cursor.getColumnIndex("SUBSCRIBE_COUNT"));
				adv.categoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
				int newAdv = cursor.getInt(cursor.getColumnIndex("IS_NEW"));
				adv.isNew = 0!=newAdv;
				list.add(adv);
			}
		};
		DBHelper.query(context,sql, handler);
		return list;
	}

	@Override
	public int getCount(Context context,int isNew) {
		String sql = "select COUNT(ID) from ADVENTURES where IS_NEW=?";
		// The flag is bound as a string, for example "1" to count the rows that are new.
		return DBHelper.getCount(context, sql, isNew+"");
	}

	@Override
	public boolean updateIsNew(Context context,int newIsNew) {
		String sql = "update ADVENTURES  set IS_NEW=? where IS_NEW=?";
		// The old value is the opposite of the new one. newIsNew 0 sets every row with IS_NEW=1 to
		// 0. Any nonzero value, for example 2, selects the rows with 0 and sets them to 2.
		int oldIsNew = 0 == newIsNew ? 1:0;
		return DBHelper.exec(context,sql, newIsNew,oldIsNew);
	}

}
