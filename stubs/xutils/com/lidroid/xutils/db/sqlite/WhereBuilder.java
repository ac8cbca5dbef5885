// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: WhereBuilder.b(column, op, value).
package com.lidroid.xutils.db.sqlite;

/** One condition "column op ?" on a field's column; DbUtils binds the value as a parameter. */
public class WhereBuilder {
	private final String columnName;
	private final String op;
	private final Object value;

	private WhereBuilder(String columnName, String op, Object value) {
		this.columnName = columnName;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}
