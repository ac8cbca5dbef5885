/*
 * Shows the user's collected items in a pull-to-refresh list that loads pages of 20 from the
 * collect-list endpoint, either rebuilding the adapter on a refresh or appending rows on
 * load-more. The header's right-hand text works as the edit state: its label moves between 编辑, 全选
 * and 全不选. The all_checked and all_un_checked broadcasts rewrite that same label, and isBtnCancle
 * decides whether one such broadcast is ignored. Deleting, from checked rows or from a single
 * swipe, fills codeLists, asks for confirmation, posts the codes and then reloads from page one.
 * pageNum and itemNum carry the paging state from one request to the next.
 */
package com.dravenex.kejigongshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.adapter.CollectListAapter;
import com.dravenex.kejigongshe.entity.CollectListData;
import com.dravenex.kejigongshe.entity.ContentHomeEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.listener.SwipeDelListener;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.ui.BackgroundNotHintUserView;
import com.dravenex.kejigongshe.ui.HeadView;
import com.dravenex.kejigongshe.ui.RefreshListView;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener, SwipeDelListener {

    private HeadView headView;
    private RefreshListView rlvWatch;
    private CollectListAapter mAapter;
    private Button btnCancle;
    private Button btnDel;//删除收藏
    private CollectListData collectListData;//数据实体
    private ArrayList<ContentHomeEntity> mCollectList;//显示在界面的数据集

    private LinearLayout llBtns;
    private List<Long> codeLists;//要删除的收藏code

    /**
     * Holds the next page to request. It is reset to 1 on a refresh and raised in parseData after
     * every successful response, so after the first load of page 1 it holds 2.
     */
    private int pageNum = 1;
    private static int pageSize = 20;

    /**
     * Holds the size of the last response. onLoadMore compares it with pageSize: a full page of 20
     * means more rows may exist, while 13, for example, means the last page has been reached.
     */
    private int itemNum;//本次加载的条目数
    /**
     * Refers to the adapter's isCheckMap, whose keys are positions in mCollectList and whose
     * values say whether that row is checked.
     */
    private Map<Integer, Boolean> checkedMap;

    private LinearLayout back_view;
    /**
     * Set by the cancel button so that the next all_un_checked broadcast leaves the label at 编辑
     * instead of turning it into 全选. That broadcast consumes the flag and clears it.
     */
    private boolean isBtnCancle = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_favs);
        IntentFilter filter = new IntentFilter();
        //全选
        filter.addAction("com.dravenex.kjgs.all_checked");
        //全选取消
        filter.addAction("com.dravenex.kjgs.all_un_checked");
        // The receiver registered here is unregistered in onDestroy, so the two calls stay paired
        // over the activity's lifetime.
        registerReceiver(mBroadcastReceiver, filter);

        // Empty-state view that parseData adds into back_view when the first page comes back empty
        // and removes when rows exist.
        back = new BackgroundNotHintUserView(mActivity);
        back.setButtonVisibility(View.GONE);
        back.setHintText("暂时没有收藏的资讯");

        back_view = (LinearLayout) findViewById(R.id.back_view);
        headView = (HeadView) findViewById(R.id.hv_header);
        rlvWatch = (RefreshListView) findViewById(R.id.prlv_focus_project);
        llBtns = (LinearLayout) findViewById(R.id.ll_btns);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnCancle = (Button) findViewById(R.id.btn_cancle);

        headView.iv_Head_Left.setOnClickListener(this);
        headView.text_Head_Right.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnCancle.setOnClickListener(this);

        //刷新
        rlvWatch.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh() {
                // A pull-down leaves edit mode on screen by resetting the label and hiding the
                // buttons before the list is reloaded from page one.
                headView.text_Head_Right.setText("编辑");
                llBtns.setVisibility(View.INVISIBLE);
                getDataFromServer(false);
            }

            @Override
            public void onLoadMore() {
                // Only a full previous page triggers another request. Otherwise the loading footer
                // is ended straight away with no request made.
                if (itemNum == pageSize) {
                    getDataFromServer(true);
                } else {
                    Toast.makeText(mActivity, "最后一页了", Toast.LENGTH_SHORT).show();
                    rlvWatch.onRefreshComplete(false);
                }
            }
        });

    }

    @Override
    protected void initData() {
        getDataFromServer(false);
    }

    BackgroundNotHintUserView back = null;

    /**
     * 全选取消---全选
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null)) {
                String action = intent.getAction();
                // The intent filter admits only these two actions, so exactly one of the branches
                // below runs.
                if (action.equals("com.dravenex.kjgs.all_checked")) {
                    headView.text_Head_Right.setText("全不选");
                } else if (action.equals("com.dravenex.kjgs.all_un_checked")) {
                    // Consumes the one-shot flag set by the cancel button instead of changing the
                    // label.
                    if (isBtnCancle) {
                        isBtnCancle = false;
                    } else {
                        LogUtils.i("点击广播的全选");
                        headView.text_Head_Right.setText("全选");
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 请求收藏集合
     */
    private void getDataFromServer(final boolean isMore) {
        //刷新时从第一页开始请求
        if (!isMore) {
            pageNum = 1;
        }
        loading.show();
        String loginUrl = ApiClient.getLoginUrl(appContext, "info/collect/collectList");

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
        params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
        params.addQueryStringParameter("typeCode", "");
        params.addQueryStringParameter("userCode", appContext.getProperty("user.code"));
        // Both callbacks dismiss the loading dialog and end the refresh state. Only success parses
        // the body, which advances pageNum.
        loadData(HttpRequest.HttpMethod.GET, loginUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //dimiss---loading
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                String result = responseInfo.result;
                LogUtils.i(result);
                //解析数据
                parseData(result, isMore);

                rlvWatch.onRefreshComplete(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //dimiss---loading
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();

                rlvWatch.onRefreshComplete(false);
            }
        });
    }

    /**
     *  解析数据
     * @param result
     * @param isMore
     */
    protected void parseData(String result, boolean isMore) {
        // pageNum is advanced before parsing, so the next load-more asks for the page after the
        // one just received.
        pageNum++;
        collectListData = appContext.getGson().fromJson(result, CollectListData.class);

        // A refresh replaces both the list and the adapter, so previous check states and edit
        // flags are dropped together with the old rows.
        if (!isMore) {
            mCollectList = (ArrayList<ContentHomeEntity>) collectListData.getObj();

            itemNum = mCollectList.size();
            // An empty first page swaps the list for the centred empty-state view. Otherwise the
            // list is shown and the empty view is removed again.
            if (itemNum == 0) {
                rlvWatch.setVisibility(View.GONE);
                back_view.addView(back);
                back_view.setGravity(Gravity.CENTER);
            } else {
                rlvWatch.setVisibility(View.VISIBLE);
                back_view.removeView(back);
                back_view.setGravity(0);
            }

            if (mCollectList != null) {
                mAapter = new CollectListAapter(mActivity, mCollectList, appContext);
                mAapter.setOnSwipeDelListener(this);
                rlvWatch.setAdapter(mAapter);
            }
        } else {
            // On load-more the new rows are appended to the existing list and the adapter is kept,
            // so it still holds its check map.
            ArrayList<ContentHomeEntity> objs = (ArrayList<ContentHomeEntity>) collectListData.getObj();
            itemNum = objs.size();
            mCollectList.addAll(objs);
            // Registers the new positions as unchecked. With 20 rows already present and 20 more
            // arriving, the size becomes 40 and keys 20 to 39 are set to false, so every row has
            // an entry.
            for (int i = mCollectList.size() - objs.size(); i < mCollectList.size(); i++) {
                mAapter.isCheckMap.put(i, false);
            }
            mAapter.notifyDataSetChanged();
        }

        // An empty list hides the header button, so the edit and select-all actions cannot be
        // reached.
        if (mCollectList.size() <= 0) {
            headView.text_Head_Right.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // Cancel clears every check, hides the checkboxes, turns swiping back on and hides
                // the button bar.
                mAapter.configCheckMap(false);
                mAapter.showCheckBox = false;
                mAapter.isCanSwipe = true; //设置侧滑可用
                mAapter.notifyDataSetChanged();
                llBtns.setVisibility(View.GONE);
                LogUtils.i("点击取消的修改编辑");
                isBtnCancle = true;
                headView.text_Head_Right.setText("编辑");
                break;
            case R.id.btn_del:
                delCollectMore();
                break;
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.tv_head_right:
                // The adapter exists only after the first successful load, so taps before that do
                // nothing.
                if (mAapter == null) {
                    break;
                }
                // The label text is the state. 编辑 enters edit mode and becomes 全选. 全选 checks every
                // row and becomes 全不选. 全不选 unchecks every row and goes back to 全选.
                if (headView.text_Head_Right.getText().toString().trim().equals("编辑")) {
                    llBtns.setVisibility(View.VISIBLE);
                    mAapter.showCheckBox = true;
                    mAapter.isCanSwipe = false; //设置侧滑不可用
                    mAapter.notifyDataSetChanged();
                    headView.text_Head_Right.setText("全选");
                } else if (headView.text_Head_Right.getText().toString().trim().equals("全选")) {
                    mAapter.configCheckMap(true);
                    mAapter.notifyDataSetChanged();
                    headView.text_Head_Right.setText("全不选");
                } else if (headView.text_Head_Right.getText().toString().trim().equals("全不选")) {
                    mAapter.configCheckMap(false);
                    mAapter.notifyDataSetChanged();
                    headView.text_Head_Right.setText("全选");
                }
                break;
            default:
                break;
        }
    }

    /**
     *  删除多个收藏
     */
    private void delCollectMore() {
        if (mAapter != null) checkedMap = mAapter.isCheckMap;

        //被选中的集合
        codeLists = new ArrayList<Long>();

        // Each checked position is mapped to its row's code, which must parse as a long. For
        // example, keys {0: true, 1: false, 2: true} collect the codes of rows 0 and 2.
        for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
            Integer key = entry.getKey();
            Boolean value = entry.getValue();
            if (value) {
                String codeChecked = mCollectList.get(key).getCode();
                codeLists.add(Long.parseLong(codeChecked));
            }
        }

        // An empty selection shows a toast instead of the dialog, so no request is sent.
        if (codeLists != null && codeLists.size() > 0) {
            //弹出提示，是否要删除选中的收藏
            new MyAlertDialog(mActivity).builder().setMsg("确定删除收藏吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The codeLists field is read when the button is pressed, so it posts
                            // the list that was built just before the dialog opened.
                            delCollectList(codeLists);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } else {
            Toast.makeText(mActivity, "还没有选择条目", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 侧拉 删除收藏
     * @param code
     */
    @Override
    public void onClickDel(String code) {
        LogUtils.i(code + "---------------------------侧拉删除的code");
        // A swipe deletes one item: the field is replaced by a list holding only this code and
        // goes through the same confirmation.
        codeLists = new ArrayList<Long>();
        codeLists.add(Long.parseLong(code));

        //弹出提示，是否要删除选中的收藏
        new MyAlertDialog(mActivity).builder().setMsg("确定删除收藏吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            delCollectList(codeLists);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * codeLists 删除收藏集合
     * @param codeLists
     * @throws UnsupportedEncodingException
     */
    private void delCollectList(List<Long> codeLists) throws UnsupportedEncodingException {
        loading.show();
        String url = ApiClient.getLoginUrl(appContext, "info/collect/delCollectListApp");

        RequestParams params = new RequestParams("UTF-8");
        // Gson turns the list into a JSON array such as [12,34]. The substring drops the brackets,
        // so the server receives 12,34 as a comma-separated string.
        String toJson = appContext.getGson().toJson(codeLists);
        params.addBodyParameter("codeList", !"".equals(toJson) ? toJson.substring(1, toJson.length() - 1) : "");
        params.addBodyParameter("userCode", appContext.getProperty("user.code"));
        loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.i(result);
                //dimiss---loading
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // On success the screen leaves edit mode and reloads from page one, which rebuilds
                // the adapter without the deleted rows.
                headView.text_Head_Right.setText("编辑");
                llBtns.setVisibility(View.GONE);
                //重新加载数据
                getDataFromServer(false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //dimiss---loading
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // On failure only a toast is shown, so the selection and edit mode stay as they
                // were.
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

}
