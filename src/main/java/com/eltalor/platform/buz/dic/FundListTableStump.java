/*
 * Supplies fixed fund data without any database. Three methods pass a shared eight-column header
 * and hard-coded rows to ARResponseTool.toResponse. fundTable builds a Table whose Field entries
 * name the same eight columns in the same order. Because names and values are passed separately,
 * every row array must follow the header order.
 */
package com.eltalor.platform.buz.dic;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

public class FundListTableStump {
	/**
	 * Two rows, NO 100024 and 100025, following the header order.
	 */
	public static ARResponse getFundResponseBY3(){
		String[] fieldList = {"ID","NAME","NO","ZXJZ","XL","SYSYL","LYSYL","NSYL"};
		String[] valueList19 = {"2130837620","易方达双债C","100024","0.916","9302","-7.235","-3.235","1.235"};
		String[] valueList20 = {"2130837620","易方达双债D","100025","0.917","9303","-7.236","-3.236","1.236"};
		ArrayList<String[]> valueList  = new ArrayList<String[]>();
		valueList.add(valueList19);
		valueList.add(valueList20);
		return ARResponseTool.toResponse(fieldList, valueList);
	}
	/**
	 * Nine rows, in which NO 100014, 100015 and 100016 each appear twice with identical values.
	 */
	public static ARResponse getFundResponseBY2(){
		String[] fieldList = {"ID","NAME","NO","ZXJZ","XL","SYSYL","LYSYL","NSYL"};
		String[] valueList10 = {"2130837620","易方达双债C","100014","0.916","9302","-7.235","-3.235","1.235"};
		String[] valueList11 = {"2130837620","易方达双债D","100015","0.917","9303","-7.236","-3.236","1.236"};
		String[] valueList12 = {"2130837620","易方达双债E","100016","0.918","9304","-7.237","-3.237","1.237"};
		
		String[] valueList13 = {"2130837620","易基量化","100011","0.933","9900","3.208","4.208","6.208"};
		String[] valueList14 = {"2130837620","易方达双债A","100012","0.914","9300","-7.233","-3.233","1.233"};
		String[] valueList15 = {"2130837620","易方达双债B","100013","0.915","9301","-7.234","-3.234","1.234"};
		String[] valueList16 = {"2130837620","易方达双债C","100014","0.916","9302","-7.235","-3.235","1.235"};
		String[] valueList17 = {"2130837620","易方达双债D","100015","0.917","9303","-7.236","-3.236","1.236"};
		String[] valueList18 = {"2130837620","易方达双债E","100016","0.918","9304","-7.237","-3.237","1.237"};
		ArrayList<String[]> valueList  = new ArrayList<String[]>();
		valueList.add(valueList10);
		valueList.add(valueList11);
		valueList.add(valueList12);
		valueList.add(valueList13);
		valueList.add(valueList14);
		valueList.add(valueList15);
		valueList.add(valueList16);
		valueList.add(valueList17);
		valueList.add(valueList18);
		return ARResponseTool.toResponse(fieldList, valueList);
	}
	/**
	 * Nine rows with NO 100001 to 100009, where rows seven to nine repeat the names and figures of
	 * rows one to three.
	 */
	public static ARResponse getFundResponse(){
		String[] fieldList = {"ID","NAME","NO","ZXJZ","XL","SYSYL","LYSYL","NSYL"};
		String[] valueList1 = {"2130837620","易基量化","100001","0.933","9900","3.208","4.208","6.208"};
		String[] valueList2 = {"2130837620","易方达双债A","100002","0.914","9300","-7.233","-3.233","1.233"};
		String[] valueList3 = {"2130837620","易方达双债B","100003","0.915","9301","-7.234","-3.234","1.234"};
		String[] valueList4 = {"2130837620","易方达双债C","100004","0.916","9302","-7.235","-3.235","1.235"};
		String[] valueList5 = {"2130837620","易方达双债D","100005","0.917","9303","-7.236","-3.236","1.236"};
		String[] valueList6 = {"2130837620","易方达双债E","100006","0.918","9304","-7.237","-3.237","1.237"};
		String[] valueList7 = {"2130837620","易基量化","100007","0.933","9900","3.208","4.208","6.208"};
		String[] valueList8 = {"2130837620","易方达双债A","100008","0.914","9300","-7.233","-3.233","1.233"};
		String[] valueList9 = {"2130837620","易方达双债B","100009","0.915","9301","-7.234","-3.234","1.234"};
		ArrayList<String[]> valueList  = new ArrayList<String[]>();
		valueList.add(valueList1);
		valueList.add(valueList2);
		valueList.add(valueList3);
		valueList.add(valueList4);
		valueList.add(valueList5);
		valueList.add(valueList6);
		valueList.add(valueList7);
		valueList.add(valueList8);
		valueList.add(valueList9);
		return ARResponseTool.toResponse(fieldList, valueList);
	}
	/**
	 * Builds a new Table with id 1111 and name fund. Fields get ids 1 to 8 in header order, point
	 * back through tableId 1111, and share fieldId 0, inputStyle 1, functionNo 0 and length 100,
	 * so only the name and label differ.
	 */
	public static Table fundTable(){
		Table fundTable = new Table();
		fundTable.setId(1111L);
		fundTable.setLable("开发式基金");
		fundTable.setTableName("fund");
		Field field = new Field();
		field.setId(1);
		field.setFieldId(0L);
		field.setFieldName("ID");
		field.setInputStyle(1);
		field.setFunctionNo(0);
		field.setLabel("流水号");
		field.setLength(100);
		field.setTableId(1111L);
		
		// Fields are added in the column order of the response methods, so a field's position
		// matches the value index within each row.
		fundTable.addField(field);
		Field field1 = new Field();
		field1.setId(2);
		field1.setFieldId(0L);
		field1.setFieldName("NAME");
		field1.setInputStyle(1);
		field1.setFunctionNo(0);
		field1.setLabel("基金");
		field1.setLength(100);
		field1.setTableId(1111L);
		
		fundTable.addField(field1);
		Field field2 = new Field();
		field2.setId(3);
		field2.setFieldId(0L);
		field2.setFieldName("NO");
		field2.setInputStyle(1);
		field2.setFunctionNo(0);
		field2.setLabel("基金号");
		field2.setLength(100);
		field2.setTableId(1111L);
		fundTable.addField(field2);
		Field field3 = new Field();
		field3.setId(4);
		field3.setFieldId(0L);
		// The labels give the display text for each code. For example, ZXJZ is the latest net
		// value, and SYSYL, LYSYL and NSYL are the three-month, six-month and yearly return rates.
		field3.setFieldName("ZXJZ");
		field3.setInputStyle(1);
		field3.setFunctionNo(0);
		field3.setLabel("最新净值");
		field3.setLength(100);
		field3.setTableId(1111L);
		fundTable.addField(field3);
		Field field4 = new Field();
		field4.setId(5);
		field4.setFieldId(0L);
		field4.setFieldName("XL");
		field4.setInputStyle(1);
		field4.setFunctionNo(0);
		field4.setLabel("销量");
		field4.setLength(100);
		field4.setTableId(1111L);
		fundTable.addField(field4);
		Field field5 = new Field();
		field5.setId(6);
		field5.setFieldId(0L);
		field5.setFieldName("SYSYL");
		field5.setInputStyle(1);
		field5.setFunctionNo(0);
		field5.setLabel("三月收益率");
		field5.setLength(100);
		field5.setTableId(1111L);
		fundTable.addField(field5);
		Field field6 = new Field();
		field6.setId(7);
		field6.setFieldId(0L);
		field6.setFieldName("LYSYL");
		field6.setInputStyle(1);
		field6.setFunctionNo(0);
		field6.setLabel("六月收益率");
		field6.setLength(100);
		field6.setTableId(1111L);
		fundTable.addField(field6);
		Field field7 = new Field();
		field7.setId(8);
		field7.setFieldId(0L);
		field7.setFieldName("NSYL");
		field7.setInputStyle(1);
		field7.setFunctionNo(0);
		field7.setLabel("年收益率");
		field7.setLength(100);
		field7.setTableId(1111L);
		fundTable.addField(field7);
			
		return fundTable;
	}
}
