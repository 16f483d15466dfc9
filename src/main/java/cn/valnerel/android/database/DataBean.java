package cn.valnerel.android.database;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 数据行定义及取值：字段按定义顺序保存类型，查询时按字段名读取对应列。
 */
public class DataBean {
	
	public enum FieldType { INTEGER, TEXT }
	
	// 字段定义（保持顺序）
	final LinkedHashMap<String, FieldType> fieldDefi = new LinkedHashMap<String, FieldType>();
	private final HashMap<String, Object> fieldValue = new HashMap<String, Object>();
	
	/**
	 * 定义一个字段
	 * @param name 字段名（即查询结果的列名）
	 * @param type 字段类型
	 */
	public void SetFieldDefi(String name, FieldType type){
		fieldDefi.put(name, type);
	}
	
	/**
	 * 取得字段值
	 * @param name 字段名
	 * @return Object  INTEGER为Integer，TEXT为String；NULL或未定义时为null
	 */
	public Object GetValue(String name){
		return fieldValue.get(name);
	}
	
	// PageQuery 填值用
	void SetValue(String name, Object value){
		fieldValue.put(name, value);
	}
}
