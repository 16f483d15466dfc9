/*
 * Ordered list of row maps that offers only append, size and indexed read; get throws for an index
 * outside 0 to size - 1.
 */
package cn.valnerel.android.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表数据：每行一个HashMap（字段名 -> 值）。
 */
public class ListData {
	
	private final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	
	public void add(HashMap<String, Object> row){
		rows.add(row);
	}
	
	public int size(){
		return rows.size();
	}
	
	public HashMap<String, Object> get(int index){
		return rows.get(index);
	}
}
