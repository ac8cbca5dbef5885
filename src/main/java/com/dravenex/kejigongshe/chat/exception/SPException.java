/*
 * Holds either a literal message or a string resource id, and shows it as a short toast by posting
 * the work to the given handler, so the toast runs on that handler's thread.
 */
package com.dravenex.kejigongshe.chat.exception;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class SPException extends Exception{
	private static final long serialVersionUID = -5333745547651166329L;
	int stringId = 0;
	String msg = null;
	public SPException(int id) {
		this.stringId = id;
	}

	public int getExceptionStringId(){
		return this.stringId;
	}

	public SPException(String msg) {
		super(msg);
		this.msg = msg;
	}	
	

	public void showExceptionByToast(final Context context,Handler handler) {		
		handler.post(new Runnable() {

			@Override
			public void run() {
				String s = null;
				// The literal message wins, and the resource id is used only when the String
				// constructor was not used.
				if(msg != null)
					s = msg;
				else
					s = context.getString(stringId);
				Toast.makeText(context, s, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}
	
}
