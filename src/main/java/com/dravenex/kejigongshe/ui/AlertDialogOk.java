/*
 * Builds a one-button message dialog with a custom layout and title, and shows it as soon as it is
 * constructed; the caller wires the OK button and dismisses the dialog.
 */
package com.dravenex.kejigongshe.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;

public class AlertDialogOk {

    private AlertDialog myDialog = null;
    private TextView alertTitle;

    public AlertDialogOk(Context context,String title) {
        myDialog = new AlertDialog.Builder(context).create();
        // Shown before setting content, because AlertDialog installs its own content on first show
        // and would replace a custom layout set earlier.
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.alert_dialog_ok);
        alertTitle = (TextView) myDialog.getWindow().findViewById(R.id.alert_title);
        alertTitle.setText(title);
    }
    public void setClickListenerOk(View.OnClickListener clickListenerOk){
        myDialog.getWindow().findViewById(R.id.ok).setOnClickListener(clickListenerOk);
    }
    public void show() {
        myDialog.show();
    }

    public void dismiss() {
        myDialog.dismiss();
    }
}
