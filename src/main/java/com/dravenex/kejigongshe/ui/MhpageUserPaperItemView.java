/*
 * A list row that inflates the paper item layout into itself and fills it from a UserPaperEntity.
 * setPagerData writes a description joined from four fields, the grade, a display value looked up
 * in DigSelDatas.scieirefMap, and the field. It reveals the attachment row only when the
 * attachment name is non-empty. That row's icon is picked from the file extension, and a click on
 * the download icon is passed to the MyHomePagerInterface, together with the entity's attachment
 * and name. Every constructor runs initView before returning, so the setters can rely on the
 * looked-up child views.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.UserPaperEntity;
import com.dravenex.kejigongshe.global.DigSelDatas;
import com.dravenex.kejigongshe.listener.MyHomePagerInterface;
import com.dravenex.kejigongshe.tools.StringUtils;

public class MhpageUserPaperItemView extends LinearLayout {

    private TextView  tvDescription;

    private TextView  tvGrade;
    private TextView  tvScieiref;
    private TextView  tvField;

    private LinearLayout llFujian;
    private ImageView ivFujianIcon;
    private TextView  tvFujianTitle;
    private TextView  tvFujianSize;
    /**
     * Public field; showFuijian replaces any click listener it holds each time an attachment is
     * shown.
     */
    public ImageView ivFujianLoad;

    private Context mActivity;

    /**
     * Receives download clicks from the attachment row; only the three-argument constructor
     * assigns it, and the other two leave it null.
     */
    private MyHomePagerInterface homePagerInterface;

    public MhpageUserPaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActivity = context;
        initView(mActivity);
    }

    public MhpageUserPaperItemView(Context context) {
        super(context);

        mActivity = context;
        initView(mActivity);
    }

    public MhpageUserPaperItemView(Context context, MyHomePagerInterface myHomePagerInterface) {
        super(context);

        mActivity = context;
        homePagerInterface = myHomePagerInterface;
        initView(mActivity);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children to this LinearLayout and
        // returns this same view, so both findViewById forms below search the same tree.
        View view = View.inflate(context, R.layout.mhpage_user_paper_item, this);

        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        tvScieiref = (TextView) findViewById(R.id.tv_scieiref);
        tvField = (TextView) findViewById(R.id.tv_field);

        llFujian = (LinearLayout) findViewById(R.id.ll_fujian);
        ivFujianIcon = (ImageView) view.findViewById(R.id.iv_fujian_icon);
        tvFujianTitle = (TextView) view.findViewById(R.id.tv_fujian_title);
        tvFujianSize = (TextView) view.findViewById(R.id.tv_fujian_size);
        ivFujianLoad = (ImageView) view.findViewById(R.id.iv_fujian_load);
    }

    /**
     * The text rows are written on every call, but the attachment row is touched only when
     * getAttach_name() is non-empty; otherwise its visibility stays as the layout or an earlier
     * call left it.
     */
    public void setPagerData(UserPaperEntity paperEntity) {

        setDescription(paperEntity);
        setGrade(paperEntity.getGrade());
        setScieiref(paperEntity.getScieiref());
        setField(paperEntity.getField());

        if (!StringUtils.isEmpty(paperEntity.getAttach_name())) {
            showFuijian(paperEntity);
        }
    }

    private void setDescription(UserPaperEntity paperEntity) {
        // Joins author, paper, journal name and journal number with a middle dot, e.g. A·B·C·12;
        // string concatenation turns a null part into the text null.
        tvDescription.setText(paperEntity.getAuthor() + "·" + paperEntity.getPaper() + "·" + paperEntity.getJournalname() + "·" + paperEntity.getJournalnum());
    }

    private void setGrade(String s) {
        tvGrade.setText(s);
    }

    private void setScieiref(String s) {
        // Shows the map's value for the key s, not s itself; when the map has no entry for s, get
        // returns null.
        tvScieiref.setText(DigSelDatas.scieirefMap.get(s));
    }

    private void setField(String s) {
        tvField.setText(s);
    }

    /**
     * The parameter is final so the anonymous listener can capture it and report this paper's
     * attachment and name when clicked.
     */
    private void showFuijian(final UserPaperEntity paperEntity) {

        llFujian.setVisibility(View.VISIBLE);
        setFujianIcon(paperEntity.getAttach_name());
        setFujianName(paperEntity.getAttach_name());

        ivFujianLoad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homePagerInterface.setOnClickLoadIcon(paperEntity.getAttach(), paperEntity.getAttach_name());
            }
        });
    }

    private void setFujianIcon(String filename) {


        if (!StringUtils.isEmpty(filename)) {
            // Takes the text after the last dot, e.g. report.final.pdf gives pdf; with no dot,
            // lastIndexOf is -1 and the whole name is used. Matching is case-sensitive, so PDF
            // matches no branch.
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
                // Any extension other than the six listed, e.g. xlsx or txt, sets no image, and
                // the icon keeps whatever it already showed.
                ivFujianIcon.setImageResource(R.drawable.excel2);
            }
        }
    }

    private void setFujianName(String filename) {
        if (!StringUtils.isEmpty(filename)) {
            tvFujianTitle.setText(filename);
        }
    }

    private void setFujianSize(String attachUrl) {
    }

}
