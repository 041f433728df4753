package com.ml.yx.db;

import android.content.Context;

import com.ml.yx.YouXinApplication;

import java.util.List;

public abstract class BaseDBHelper<T> {

	Context getContext() {
		return YouXinApplication.getInstance();
	}

	/**
	 * 表名
	 * 
	 * @return
	 */
	public abstract String getTable();

	/**
	 * 保存
	 * 
	 * @param t
	 */
	public abstract void save(T t);

	/**
	 * 更新
	 * 
	 * @param t
	 */
	public abstract void update(T t);

	/**
	 * 删除
	 * 
	 * @param condition
	 */
	public abstract void delete(String condition);

	/**
	 * 删除所有
	 */
	public abstract void deleteAll();

	/**
	 * 获取所有项
	 * 
	 * @return
	 */
	public abstract List<T> getAllData();

	/**
	 * 获取表的数据量
	 * 
	 * @return
	 */
	public abstract int getCount();

	/**
	 * 查询
	 * 
	 * @param condition
	 * @return
	 */
	public abstract T find(String condition);

}
