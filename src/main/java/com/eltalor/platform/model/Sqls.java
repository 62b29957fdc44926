package com.eltalor.platform.model;

/**
 * SQL语句集(sqls.xml)
 */
public class Sqls {
}
