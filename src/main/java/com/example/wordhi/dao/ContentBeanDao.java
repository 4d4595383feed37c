/*
 * Holds the DAO interfaces for the local adventure, treasure-item and user tables. Every method
 * takes a Context, and the isNew arguments are ints; AdvBiz passes 1 for new and 0 for old.
 */
package com.example.wordhi.dao;

import android.content.Context;

import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Treasure;

import java.util.List;

/**
 * 本地数据表的访问接口
 */
public class ContentBeanDao {

	public interface AdventuresBeanDao {
		void save(Context context, Adventure adv);

		List<Adventure> query(Context context, int pageSize, int pageNum);

		/**
		 * Takes the id as a String; AdvBiz passes netId converted to text.
		 */
		boolean findById(Context context, String _id);

		List<Adventure> find(Context context);

		int getCount(Context context, int isNew);

		boolean updateIsNew(Context context, int newIsNew);
	}

	public interface ItemsBeanDao {
		boolean save(Context context, Treasure treasure);

		int getCount(Context context, int isNew);

		boolean updateIsNew(Context context, int newIsNew);

		boolean isHava(Context context, int netId);
	}

	public interface UsersBeanDao {
	}
}
