/*
 * An attachment row for a project detail page: an icon chosen from the file extension, the file
 * name, a size label and a download icon. Callers fill it through the public setters, and each
 * setter ignores a null or empty name. ivFujianLoad is public, and this class sets no listener on
 * it.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.tools.StringUtils;

public class ProDetailContentFujianView extends LinearLayout {

    private ImageView ivFujianIcon;
    private TextView  tvFujianTitle;
    private TextView  tvFujianSize;
    public  ImageView ivFujianLoad;

    public ProDetailContentFujianView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ProDetailContentFujianView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {

        View view = View.inflate(context, R.layout.popu_content_pro_detail_fujian, this);

        ivFujianIcon = (ImageView) view.findViewById(R.id.iv_fujian_icon);
        tvFujianTitle = (TextView) view.findViewById(R.id.tv_fujian_title);
        tvFujianSize = (TextView) view.findViewById(R.id.tv_fujian_size);
        ivFujianLoad = (ImageView) view.findViewById(R.id.iv_fujian_load);
    }

    public void setFujianIcon(String filename) {


        if (!StringUtils.isEmpty(filename)) {
            // Text after the last dot, compared case-sensitively; a name with no dot, e.g. readme,
            // uses the whole name and matches no branch.
            String filetype = filename.substring(filename.lastIndexOf(".") + 1);

            if (filetype.equals("pdf")) {
                ivFujianIcon.setImageResource(R.drawable.pdf2);
            } else if (filetype.equals("zip")) {
                ivFujianIcon.setImageResource(R.drawable.zip2);
            } else if (filetype.equals("rar")) {
                ivFujianIcon.setImageResource(R.drawable.rar2);
            } else if (filetype.equals("doc") || filetype.equals("docx")) {
                ivFujianIcon.setImageResource(R.drawable.word2);
            } else if (filetype.equals("xls")) {
                // Any other extension, e.g. xlsx, leaves the icon image unchanged.
                ivFujianIcon.setImageResource(R.drawable.excel2);
            }
        }
    }

    public void setFujianName(String filename) {
        // A null or empty name is ignored, and the previous title stays.
        if (!StringUtils.isEmpty(filename)) {
            tvFujianTitle.setText(filename);
        }
    }

    public void setFujianSize(String attachUrl) {
    }

}
