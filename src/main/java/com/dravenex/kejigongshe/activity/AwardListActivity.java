/*
 * Shows the current user's award list, loaded on a worker thread and handed to the UI thread
 * through a Handler. getDataFromServer shows the loading dialog, calls appContext.getAwardList off
 * the main thread and posts a Message; handleMessage closes the dialog and either fills the
 * ListView with an AwardAdapter or swaps it for an empty-state view. Tapping an item, the add
 * button or the header's right icon opens AddAwardActivity with request code OPEN_ACTIVITY_FINISH.
 * Any return carrying that code reloads the list. The awards field is shared state: each load
 * replaces it and the item click indexes into it.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.AwardAdapter;
import com.dravenex.kejigongshe.entity.AwardData;
import com.dravenex.kejigongshe.entity.UserAwardEntity;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AwardListActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.hv_header)
    private HeadView header;
    @ViewInject(R.id.list_view)
    private ListView lv;
    @ViewInject(R.id.btn_add_one)
    private Button addOne;
    @ViewInject(R.id.back_view)
    private LinearLayout backView;
    private AwardAdapter mAdapter;
    /**
     * Replaced wholesale by each loaded list; the item click reads awards.get(position), so it
     * must hold the same list the adapter shows.
     */
    private List<UserAwardEntity> awards = new ArrayList<UserAwardEntity>();
    private AwardData datas = new AwardData();
    /**
     * Request code for every launch of AddAwardActivity; onActivityResult reloads on it whatever
     * the resultCode is.
     */
    private final int OPEN_ACTIVITY_FINISH = 6;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_paper_list);
        ViewUtils.inject(this);
        header.text_Head_Middle.setText("我的奖项");
        header.iv_Head_Right.setBackgroundResource(R.drawable.share);
        // Empty-state view, attached to backView only while the list is empty; its clicks go to
        // this activity's onClick.
        back = new BackgroundNotHintUserView(mActivity);
        back.setButtonText("添加奖项");
        back.setHintText("暂时没有内容，快去添加奖项吧");
        back.setOnClickListener(this);
        addOne.setText("添加我的奖项");
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(mActivity,
                        AddAwardActivity.class);
                // Passes the tapped entry under the key "award"; the cast needs the runtime object
                // to be Serializable or it throws ClassCastException.
                intent.putExtra("award", (Serializable) awards.get(position));
                startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
            }
        });

        header.iv_Head_Left.setOnClickListener(this);
        header.iv_Head_Right.setOnClickListener(this);
        addOne.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getDataFromServer();

    }

    BackgroundNotHintUserView back = null;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Dismissed before any branch so the loading dialog closes on success, server error
            // and exception alike.
            loading.dismiss();

            // what == 1 carries a result; if getAwardList throws, what is -1 and a network error
            // is shown.
            if (msg.what == 1) {
                datas = (AwardData) msg.obj;
                if (datas != null) {
                    if (datas.isSuccess()) {
                        List<UserAwardEntity> list = datas.getObj();
                        // A null list changes nothing and shows no message; the previous views
                        // stay as they were.
                        if (list != null) {
                            awards = list;
                            int itemNum = awards.size();
                            if (itemNum == 0) {
                                // The visibility test makes the swap happen once: repeated empty
                                // results don't call addView again on a view that already has a
                                // parent, which would throw IllegalStateException.
                                if (lv.getVisibility() == View.VISIBLE) {
                                    lv.setVisibility(View.GONE);
                                    backView.addView(back);
                                    backView.setGravity(Gravity.CENTER);
                                    addOne.setVisibility(View.GONE);
                                }
                            } else {
                                // Reverse swap only when the list is hidden; the adapter is
                                // rebuilt on every non-empty load either way.
                                if (lv.getVisibility() == View.GONE) {
                                    lv.setVisibility(View.VISIBLE);
                                    backView.removeView(back);
                                    backView.setGravity(Gravity.NO_GRAVITY);
                                    addOne.setVisibility(View.VISIBLE);
                                }
                                mAdapter = new AwardAdapter(
                                        mActivity, awards);
                                lv.setAdapter(mAdapter);
                            }
                        }
                    } else {
                        // Server answered but reported failure; its own message is shown.
                        Toast.makeText(mActivity, datas.getMsg(), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == -1) {
                Toast.makeText(mActivity, "网络连接异常！", Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    public void getDataFromServer() {
        // Shown here and dismissed in handleMessage, which every thread run reaches through
        // sendMessage.
        loading.show();
        new Thread() {
            public void run() {
                // obj carries either the loaded object with what 1, or the thrown exception with
                // what -1.
                Message message = new Message();
                try {
                    Object object = appContext.getAwardList(mActivity);
                    message.obj = object;
                    message.what = 1;
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                    e.printStackTrace();
                }
                // Sent from the worker thread; handled on the UI thread by handler.
                handler.sendMessage(message);
            }

            ;
        }.start();
    }

    /**
     * Applies the same list/empty-state switching to a JSON string parsed with Gson, without the
     * isSuccess check; a null obj leaves the views unchanged.
     */
    protected void parseData(String result) {
        LogUtils.i(result);
        datas = appContext.getGson().fromJson(result, AwardData.class);
        awards = datas.getObj();

        if (awards != null) {
            int itemNum = awards.size();
            if (itemNum == 0) {
                if (lv.getVisibility() == View.VISIBLE) {
                    lv.setVisibility(View.GONE);
                    backView.addView(back);
                    backView.setGravity(Gravity.CENTER);
                    addOne.setVisibility(View.GONE);
                }
            } else {
                if (lv.getVisibility() == View.GONE) {
                    lv.setVisibility(View.VISIBLE);
                    backView.removeView(back);
                    backView.setGravity(Gravity.NO_GRAVITY);
                    addOne.setVisibility(View.VISIBLE);
                }
                mAdapter = new AwardAdapter(mActivity,
                        awards);
                lv.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These three ids fall through to the same launch of AddAwardActivity with no extra,
            // unlike the item click.
            case R.id.btn_add_one:// 添加记录
            case R.id.background_not_hint_button:
            case R.id.iv_head_right:
                Intent intent = new Intent(mActivity,
                        AddAwardActivity.class);
                startActivityForResult(intent, OPEN_ACTIVITY_FINISH);
                break;
            case R.id.iv_head_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whether the user saved or backed out, as long as the request code matches.
        switch (requestCode) {
            case OPEN_ACTIVITY_FINISH:
                getDataFromServer();
                break;
            default:
                break;
        }
    }

}
