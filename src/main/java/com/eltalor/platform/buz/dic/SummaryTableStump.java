/*
 * Supplies fixed fund-summary data. getSummaryResponse packs ten column names and two hard-coded
 * rows into an ARResponse through ARResponseTool.toResponse. summaryTable builds the matching
 * Table description, whose ten Field entries carry the same names in the same order. Both methods
 * are static and build new objects on each call, so they share no state and can be called in any
 * order.
 */
package com.eltalor.platform.buz.dic;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

public class SummaryTableStump {

    public static ARResponse getSummaryResponse(){
        // Each row array below also holds ten entries, so value i of a row lines up with column i
        // here; for example, index 6 is PRICE, and the first row gives it 100000.
        String[] fieldList = {"ID","NAME","ABBNAME","NO","TYPE","TZTYPE","PRICE","DATE","TUOGUAN","COMPANY"};
        // This is the filled-in record; ABBNAME and TZTYPE (indexes 2 and 5) are empty strings
        // rather than null.
        String[] valueList1 = {"1","易方达消费行业股票型证券投资基金","","110022","契约型开放式","","100000","2010-08-20","农业银行","易方达基金管理有限公司"};
        // This row holds placeholder text in every column except ID, which is the real value 2.
        String[] valueList2 = {"2","易基量化全称","易基量化简称","易基量化代码","易基量化类型","易基量化投资类型","易基量化面值","易基量化发行日期","易基量化托管人","易基量化公司"};

        // Rows go to toResponse in the order they are added here, with the ID 1 row first.
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);
        valueList.add(valueList2);

        return ARResponseTool.toResponse(fieldList,valueList);
    }

    public static Table summaryTable(){
        // The table gets id 1111 and table name summary, and its display label is set through
        // setLable.
        Table fundTable = new Table();
        fundTable.setId(1111L);
        fundTable.setLable("基金介绍");
        fundTable.setTableName("summary");
        // All ten fields follow one pattern: ids 1 to 10 in column order, fieldId 0, fieldType 1,
        // functionNo 0, length 100, and tableId 1111, which points back to this table. Only the
        // name, label and showType differ between them.
        Field field1 = new Field();
        field1.setId(1L);
        field1.setFieldId(0L);
        field1.setFieldName("ID");
        field1.setFieldType(1);
        field1.setFunctionNo(0);
        field1.setLabel("流水号");
        field1.setLength(100);
        field1.setShowType(1);
        field1.setTableId(1111L);
        field1.setShowType(0);
        // Fields are added in the same order as the columns of getSummaryResponse, with ID first
        // and COMPANY last.
        fundTable.addField(field1);
        Field field2 = new Field();
        field2.setId(2L);
        field2.setFieldId(0L);
        field2.setFieldName("NAME");
        field2.setFieldType(1);
        field2.setFunctionNo(0);
        field2.setLabel("基金全称");
        field2.setLength(100);
        field2.setShowType(1);
        field2.setTableId(1111L);
        field2.setShowType(2);
        fundTable.addField(field2);
        Field field3 = new Field();
        field3.setId(3L);
        field3.setFieldId(0L);
        field3.setFieldName("ABBNAME");
        field3.setFieldType(1);
        field3.setFunctionNo(0);
        field3.setLabel("基金简称");
        field3.setLength(100);
        field3.setShowType(1);
        field3.setTableId(1111L);
        field3.setShowType(2);
        fundTable.addField(field3);
        Field field4 = new Field();
        field4.setId(4L);
        field4.setFieldId(0L);
        field4.setFieldName("NO");
        field4.setFieldType(1);
        field4.setFunctionNo(0);
        field4.setLabel("基金代码");
        field4.setLength(100);
        field4.setShowType(1);
        field4.setTableId(1111L);
        field4.setShowType(0);
        fundTable.addField(field4);
        Field field5 = new Field();
        field5.setId(5L);
        field5.setFieldId(0L);
        field5.setFieldName("TYPE");
        field5.setFieldType(1);
        field5.setFunctionNo(0);
        field5.setLabel("基金类型");
        field5.setLength(100);
        field5.setShowType(1);
        field5.setTableId(1111L);
        field5.setShowType(0);
        fundTable.addField(field5);
        Field field6 = new Field();
        field6.setId(6L);
        field6.setFieldId(0L);
        field6.setFieldName("TZTYPE");
        field6.setFieldType(1);
        field6.setFunctionNo(0);
        field6.setLabel("投资类型");
        field6.setLength(100);
        field6.setShowType(1);
        field6.setTableId(1111L);
        field6.setShowType(0);
        fundTable.addField(field6);
        Field field7 = new Field();
        field7.setId(7L);
        field7.setFieldId(0L);
        field7.setFieldName("PRICE");
        field7.setFieldType(1);
        field7.setFunctionNo(0);
        field7.setLabel("基金面值");
        field7.setLength(100);
        field7.setShowType(1);
        field7.setTableId(1111L);
        field7.setShowType(0);
        fundTable.addField(field7);
        Field field8 = new Field();
        field8.setId(8L);
        field8.setFieldId(0L);
        field8.setFieldName("DATE");
        field8.setFieldType(1);
        field8.setFunctionNo(0);
        field8.setLabel("发行日期");
        field8.setLength(100);
        field8.setShowType(1);
        field8.setTableId(1111L);
        field8.setShowType(0);
        fundTable.addField(field8);
        Field field9 = new Field();
        field9.setId(9L);
        field9.setFieldId(0L);
        field9.setFieldName("TUOGUAN");
        field9.setFieldType(1);
        field9.setFunctionNo(0);
        field9.setLabel("基金托管人");
        field9.setLength(100);
        field9.setShowType(1);
        field9.setTableId(1111L);
        field9.setShowType(0);
        fundTable.addField(field9);
        Field field10 = new Field();
        field10.setId(10L);
        field10.setFieldId(0L);
        field10.setFieldName("COMPANY");
        field10.setFieldType(1);
        field10.setFunctionNo(0);
        field10.setLabel("管理公司");
        field10.setLength(100);
        field10.setShowType(1);
        field10.setTableId(1111L);
        field10.setShowType(0);
        fundTable.addField(field10);
        // A new Table is built on every call, so a caller that changes it does not affect what
        // other callers get.
        return fundTable;
    }
}
