/*
 * Callback contract whose one showAlertDialog method takes no arguments and returns nothing.
 */
package com.dravenex.kejigongshe.listener;

public interface SaveInfoAlertDialogListener {
	public void showAlertDialog();
}
