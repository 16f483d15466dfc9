/*
 * Rows produced by PageQuery in cursor order, each holding its own field definitions.
 */
package cn.valnerel.android.database;

import java.util.ArrayList;

/**
 * 查询结果：每行一个DataBean。
 */
public class QryResult {
	public ArrayList<DataBean> resultData = new ArrayList<DataBean>();
}
