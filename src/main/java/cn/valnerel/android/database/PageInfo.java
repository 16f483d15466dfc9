/*
 * Paging request read by PageQuery; a pageSize of zero or less returns all rows.
 */
package cn.valnerel.android.database;

/**
 * 分页信息：页号（从1开始）及每页行数。
 */
public class PageInfo {
	public int pageNo = 1;
	public int pageSize;
}
