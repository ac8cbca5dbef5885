/*
 * Lets the user create a shared project or, when the intent carries a "code" extra, load, edit or
 * delete an existing one. Each section row opens its own editor screen through
 * startActivityForResult, and onActivityResult writes the returned text or lists back into fields.
 * saveProject later validates those fields and posts them as JSON to the add or update endpoint.
 * Selected classifications and technologies are shown as one-line rows of tag views trimmed to the
 * available width. A captured or picked image is compressed and uploaded on a worker thread, and a
 * main-thread handler stores the returned URL for the next save. Leaving the screen compares the
 * current texts with the values loaded at start and asks for confirmation when anything differs.
 */
package com.dravenex.kejigongshe.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.activity.base.BaseActivity;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.ProjectClassify;
import com.dravenex.kejigongshe.entity.ProjectDetailDate;
import com.dravenex.kejigongshe.entity.ProjectTech;
import com.dravenex.kejigongshe.entity.UploadFileEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.http.HttpManager;
import com.dravenex.kejigongshe.http.ObjectCallback;
import com.dravenex.kejigongshe.tools.CommonUtils;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.NetworkUtils;
import com.dravenex.kejigongshe.tools.PhotoUtils;
import com.dravenex.kejigongshe.tools.StringUtils;
import com.dravenex.kejigongshe.tools.UploadImage;
import com.dravenex.kejigongshe.ui.LoadingDialog;
import com.dravenex.kejigongshe.ui.MySelfInfoItemKuangView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemNoSkipView;
import com.dravenex.kejigongshe.ui.MySelfInfoItemView;
import com.dravenex.kejigongshe.ui.widget.ActionSheetDialog;
import com.dravenex.kejigongshe.ui.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.dravenex.kejigongshe.ui.widget.ActionSheetDialog.SheetItemColor;
import com.dravenex.kejigongshe.ui.widget.MyAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * Acts as the single click listener for every section row, header text and action button; onClick
 * dispatches on the view id.
 */
public class AddShareProjectActivity extends BaseActivity implements OnClickListener{

	@ViewInject(R.id.iv_image)
	private ImageView iv;

	@ViewInject(R.id.miivo_name)
	private MySelfInfoItemNoSkipView projectName;

	@ViewInject(R.id.ll_creat_toggle)
	private LinearLayout llCreatToggle;

	@ViewInject(R.id.tv_line)
	private TextView tvLine;

	@ViewInject(R.id.miiv_field)
	private MySelfInfoItemKuangView field;

	@ViewInject(R.id.miiv_function)
	private MySelfInfoItemView fuction;

	@ViewInject(R.id.miiv_prospect)
	private MySelfInfoItemView prospect;

	@ViewInject(R.id.miiv_constitute)
	private MySelfInfoItemView constitute;

	@ViewInject(R.id.miiv_care)
	private MySelfInfoItemView care;

	@ViewInject(R.id.btn_save)
	private Button btnSave;

	@ViewInject(R.id.ll_upload_image)
	private LinearLayout uplodeImage;

	@ViewInject(R.id.miiv_technology)
	private MySelfInfoItemKuangView technology;

	@ViewInject(R.id.btn_delete)
	private Button btnDelete;

	@ViewInject(R.id.cb_creat_group)
	private CheckBox cbCreatGroup;

	/**
	 * Inner tag containers of the technology and field rows, taken from those custom views in
	 * initView.
	 */
	LinearLayout techllTabs;
	LinearLayout classifyllTabs;
	/**
	 * Currently chosen classifications; passed to and replaced by the classify editor (request 1),
	 * and saveProject refuses to continue while it is empty.
	 */
	private ArrayList<ProjectClassify> seleclassifyList=new ArrayList<ProjectClassify>();
	private ArrayList<ProjectTech> techList=new ArrayList<ProjectTech>();
	private String code;
	/**
	 * Row width in dp shared by both tag rows; usedWidth and the two add counters are scratch
	 * values reset at the start of each show method.
	 */
	int maxWidth;
	int usedWidth;//当前已经用的宽度
	int addTechCount,addClassifyCount;
	/**
	 * Option lists returned by the classify editor, kept here so they can be handed back to it on
	 * the next visit.
	 */
	private ArrayList<ProjectClassify> industryList=new ArrayList<ProjectClassify>();
	private ArrayList<ProjectClassify> disciplineList=new ArrayList<ProjectClassify>();
	/**
	 * Sent to the classify editor as "requested" and set false after its first OK result, from
	 * which point the cached option lists are passed instead.
	 */
	private Boolean requested=true;//第一次进入所属领要去请求服务器，
	/**
	 * Marks changes that the text comparison in alertShow cannot see: set when the field or
	 * technology editor is opened and after a successful image upload.
	 */
	private boolean isUpdate=false;//表示是否更新过的值得项
	/**
	 * Baseline values as loaded from the server, or empty strings for a new project; alertShow
	 * compares the trimmed on-screen texts with these.
	 */
	private String nameStr="",fuctionStr="",prospectStr="",constituteStr="",careStr="";//以前的内容
	/**
	 * Current section texts in the HTML form shown on screen and handed to the editors;
	 * saveProject converts them back with html2Android.
	 */
	private String fuctionContent,prospectContent,constituteContent,careContent;//查看项目页面显示的内容
	private MyAlertDialog alert=null;
	//-------------------------image----------------
	private String imageUrl;
	/**
	 * Pending upload: the path comes from getCameraTempFile or the gallery result, the bitmap from
	 * compressing it; recycle resets all three after each upload.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap = null;
	private String protraitPath;

	@ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_left)
	private TextView cancel;
	@ViewInject(parentId = R.id.hv_header, value = R.id.tv_head_right)
	private TextView tvSave;
	/**
	 * Result code 0x0014, that is 20, given to the caller after a successful save.
	 */
	public static int ADD_PROJECT_SUCCEED = 0x0014;

	@Override
	protected void init() {
		Intent intent = getIntent();
		if(intent != null){
			// Without this extra the screen stays in create mode; its presence switches initView
			// to edit mode.
			code = intent.getStringExtra("code");
		}

	}

	@Override
	protected void initView() {
		alert = new MyAlertDialog(mActivity).builder();
		setContentView(R.layout.activity_add_share_project);
		ViewUtils.inject(this);
		techllTabs=technology.llTabs;
		classifyllTabs =field.llTabs;
		// Tag-row width in dp, read once from the technology row's declared layout width and
		// reused for the field row.
		maxWidth = CommonUtils.px2dip(techllTabs.getLayoutParams().width);
		// One dialog serves save, delete and image upload; upload and save set their own text
		// before showing it, delete shows whatever text it last had.
		loading = new LoadingDialog(mActivity);
		loading.setLoadText("正在保存...");
		loading.setCanceledOnTouchOutside(false);
		//设置点击事件
		projectName.setOnClickListener(this);
		field.setOnClickListener(this);
		fuction.setOnClickListener(this);
		prospect.setOnClickListener(this);
		constitute.setOnClickListener(this);
		technology.setOnClickListener(this);
		care.setOnClickListener(this);
		uplodeImage.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		if(!StringUtils.isEmpty(code)){//如果项目编号为空，则为创建新项目，不隐藏，否则，为查看项目点击跳转
			llCreatToggle.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			tvLine.setVisibility(View.VISIBLE);
			initProject(code);//查看项目详情
		}

	}

	private void initProject(String code) {
		// Fetches the project by code; success fills the form through fillProjet, failure only
		// shows a toast and leaves the form empty.
		String url = ApiClient.getLoginUrl(appContext, "project/queryByCode");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("code", code);
		HttpManager.getInstance(mActivity).loadData(HttpMethod.GET, url, params, new ObjectCallback<ProjectDetailDate>() {

			@Override
			public void onSuccess(ProjectDetailDate data) {
				Project project = data.getProject();
				fillProjet(project);
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 填充数据，及项目内容
	 */
	private void fillProjet(Project project) {
		if(project != null){
			nameStr = project.getName();
			// These converted texts become the baseline for alertShow; a null concernedProb gives
			// an empty baseline for the care section.
			fuctionStr =StringUtils.android2Html(project.getCoreFunctions());
			prospectStr =StringUtils.android2Html(project.getAppProspect());
			constituteStr=StringUtils.android2Html(project.getComponents());
			careStr =project.getConcernedProb() == null ? "" : StringUtils.android2Html(project.getConcernedProb());
			//转为html格式，回显到页面
			fuctionContent = StringUtils.android2Html(project.getCoreFunctions());
			prospectContent = StringUtils.android2Html(project.getAppProspect());
			constituteContent =StringUtils.android2Html(project.getComponents());
			careContent = StringUtils.android2Html(project.getConcernedProb());
			// Appended to the existing lists, then drawn as tags, so the tag rows reflect the
			// loaded data.
			seleclassifyList .addAll(project.getClassifyList());
			projectName.etHint.setText(project.getName());
			showClassifyTabs(classifyllTabs, seleclassifyList);
			fuction.tvHint.setText(fuctionContent);
			prospect.tvHint.setText(prospectContent);
			constitute.tvHint.setText(constituteContent);
			care.tvHint.setText(careContent);
			techList.addAll(project.getTechList());
			showTechTabs(techllTabs, techList);
			imageUrl = project.getImageUrl();
			// Only displays the image; imageUrl above keeps the URL so an unchanged image is sent
			// again on save.
			appContext.getXUtilsImageLoader().display(project.getImageUrl(), iv);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			alert.setMsg("您确定要删除此项目吗？").setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The alert's checked state maps to the isDelGroup flag: checked gives "0",
					// unchecked "1".
					boolean isch = alert.isChecked();
					delShareProject(code, isch ? "0" : "1");//勾选保留项目群时不删除群组
				}
			}).setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).isShowProjectDelete("保留项目群").show();
			break;
		// The header save text and the bottom save button share one path.
		case R.id.tv_head_right:
		case R.id.btn_save:
			saveProject();
			break;

		case R.id.tv_head_left:
			alertShow();
			break;
		case R.id.miiv_field:
			// Opening the field editor counts as a change for alertShow even if the user returns
			// without picking anything different; the technology row does the same.
			isUpdate=true;
			Intent intent=new Intent(mActivity,ClassifyEditActivity.class);
			intent.putExtra("seleclassifyList", seleclassifyList);//跳转传递classifylist
			intent.putExtra("industryList", industryList);//跳转传递allList
			intent.putExtra("disciplineList", disciplineList);//跳转传递allList
			intent.putExtra("code", code);
			intent.putExtra("requested", requested);//if  requested==true,去请求服务器，否则不请求
			// Request code 1; its result replaces the selection and the cached option lists.
			startActivityForResult(intent, 1);
			break;
		case R.id.miiv_function:
			Intent intent2=new Intent(mActivity,FunctionEditActivity.class);
			// Empty content is not passed, so the editor starts blank; requests 3, 4 and 6 follow
			// the same pattern.
			if(!StringUtils.isEmpty(fuctionContent)){
				intent2.putExtra("content", fuctionContent);//传递以前的内容
			}
			startActivityForResult(intent2, 2);
			break;
		case R.id.miiv_prospect:
			Intent intent3=new Intent(mActivity,ProspectEditActivity.class);
			if(!StringUtils.isEmpty(prospectContent)){
				intent3.putExtra("content", prospectContent);//传递以前的内容
			}
			startActivityForResult(intent3, 3);
			break;
		case R.id.miiv_constitute:
			Intent intent4=new Intent(mActivity,ConstituteEditActivity.class);
			if(!StringUtils.isEmpty(constituteContent)){
				intent4.putExtra("content", constituteContent);//传递以前的内容
			}
			startActivityForResult(intent4, 4);
			break;
		case R.id.miiv_technology:
			isUpdate=true;
			Intent intent5=new Intent(mActivity,TechnologyEditActivity.class);
			if(techList!=null){
				intent5.putExtra("techList", techList);//技术list
			}
			startActivityForResult(intent5, 5);
			break;
		case R.id.miiv_care:
			Intent intent6=new Intent(mActivity,CareEditActivity.class);
			if(!StringUtils.isEmpty(careContent)){
				intent6.putExtra("content", careContent);//传递以前的内容
			}
			startActivityForResult(intent6, 6);
			break;
		case R.id.ll_upload_image:
			imageChooseItem();
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, so a prepared camera path stays set
		// but no upload starts.
		if (resultCode == Activity.RESULT_OK) {
			// 放弃编辑时保留原内容
			if ((requestCode == 2 || requestCode == 3 || requestCode == 4 || requestCode == 6) && !data.hasExtra("content")) {
				return;
			}
			switch (requestCode) {
			// Camera result: the photo was written to the file prepared by getCameraTempFile,
			// whose path is already in protraitPath, possibly restored by onRestoreInstanceState.
			case 5001:
				/**
				 * 拍照回调
				 */
				uploadNewPhoto();
				break;
			case 5002:
				// Gallery result: the picked content URI is resolved to a file path before
				// uploading.
				protraitPath = PhotoUtils.getImagePath(data.getData(), mActivity);
				protraitFile = new File(protraitPath);
				uploadNewPhoto();
				/**
				 * 图库选图回调
				 */
				break;
				case 1:
					// From now on the classify editor receives the cached lists below rather than
					// being asked to request them.
					requested=false;
					seleclassifyList.clear();
					seleclassifyList=(ArrayList<ProjectClassify>) data.getSerializableExtra("seleclassifyList");
					industryList=(ArrayList<ProjectClassify>) data.getSerializableExtra("industryList");
					disciplineList=(ArrayList<ProjectClassify>) data.getSerializableExtra("disciplineList");
					
					showClassifyTabs(classifyllTabs, seleclassifyList);
					break;
				case 2:
					
					fuctionContent=data.getStringExtra("content");
					fuction.tvHint.setText(fuctionContent);
					break;
					
				case 3:
					prospectContent=data.getStringExtra("content");
					prospect.tvHint.setText(prospectContent);
					break;
				case 4:
					constituteContent=data.getStringExtra("content");
					constitute.tvHint.setText(constituteContent);
					break;
				case 5:
					techList=(ArrayList<ProjectTech>) data.getSerializableExtra("techList");
					if(techList != null)
						showTechTabs(techllTabs,techList);
					break;
				case 6:
					careContent=data.getStringExtra("content");
					care.tvHint.setText(careContent);
					break;
				default:
					break;
				
				}
			}

	}

	/**
	 * Validates name, classification, core function, prospect and components in that order,
	 * stopping at the first failure; concerned problems and technologies are not checked and are
	 * sent as they are.
	 */
	public void saveProject() {
		Project project =new Project();

		String name = projectName.etHint.getText().toString();
		// A null code marks a new project; the same emptiness test picks the add or update URL in
		// uploadData.
		project.setCode(StringUtils.isEmpty(code) ? null : code);//项目编号

		if(StringUtils.isEmpty(name)){
			Toast.makeText(mActivity, "项目名不能为空",Toast.LENGTH_SHORT).show();
			return ;
		}else if(projectName.verifyTextNum(mActivity)){
			project.setName(name);//项目名称
		}else{
			return ;
		}

		if(seleclassifyList.size() ==0){
			Toast.makeText(mActivity, "所属领域为必选", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(StringUtils.isEmpty(fuctionContent)){
			Toast.makeText(mActivity, "核心功能不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}else {
			//转为android格式提交服务器
			project.setCoreFunctions(StringUtils.html2Android(fuctionContent));
		}
		if(StringUtils.isEmpty(prospectContent)){
			Toast.makeText(mActivity, "应用前景不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}else {
			project.setAppProspect(StringUtils.html2Android(prospectContent));
		}
		if(StringUtils.isEmpty(constituteContent)){
			Toast.makeText(mActivity, "构成模块不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}else {
			project.setComponents(StringUtils.html2Android(constituteContent));
		}
		project.setClassifyList(seleclassifyList);

		// In edit mode the create-group checkbox is hidden, yet its current checked state is still
		// sent.
		if(cbCreatGroup .isChecked()){
			project.setIsCreateGroup(1);
		}else{
			project.setIsCreateGroup(0);
		}


		//图片
		project.setImageUrl(imageUrl);

		project.setConcernedProb(StringUtils.html2Android(careContent));

		project.setTechList(techList);
		try {
			uploadData(project);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


	}
	/**
	 * 将保存的项目，发送的服务器
	 * @throws UnsupportedEncodingException 
	 */
	public void uploadData(Project project) throws UnsupportedEncodingException {
		loading.setLoadText("正在保存...");
		loading.show();
		// An empty code means create, so the add endpoint is used; otherwise the update endpoint.
		String url =ApiClient.getLoginUrl(appContext,StringUtils.isEmpty(code)? "project/addProject" : "project/updateProject");
		RequestParams params=new RequestParams(HTTP.UTF_8);
		params.setContentType("application/json;charset=UTF-8");
		// The whole Project goes as a UTF-8 JSON body built with the app's Gson; building the
		// StringEntity with a charset name is what declares UnsupportedEncodingException.
		params.setBodyEntity(new StringEntity(appContext.getGson().toJson(project),HTTP.UTF_8));
		loadData(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if(loading.isShowing()){
					loading.dismiss();
				}

				String result =responseInfo.result;
				MessagesEntity message = appContext.getGson().fromJson(result,MessagesEntity.class);
				// Only a success flag closes the screen with ADD_PROJECT_SUCCEED; otherwise the
				// dialog is dismissed and the form stays open without a message.
				if(message.isSuccess()){
					Toast.makeText(mActivity, "项目保存成功！", Toast.LENGTH_SHORT).show();
					setResult(ADD_PROJECT_SUCCEED);
					finish();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});

	}

	/**
	 *
	 * @param layout 选择框
	 * @param classifyList 数据
	 */
	private void showClassifyTabs(LinearLayout layout,List<ProjectClassify> classifyList){

		// A null list is drawn as empty, which clears the row and shows the required hint.
		if(classifyList ==null){
			classifyList =new ArrayList<ProjectClassify>();
		}

		layout.removeAllViews();
		usedWidth=0;
		addClassifyCount=0;
		// Unspecified measure specs let each tag report its natural single-line width.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for(int i= 0; i<classifyList.size();i++){
			TextView tv = new TextView(this);
			tv.setSingleLine(true);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para.setMargins(0, 0,CommonUtils.dip2px( 5), 0);
			tv.setLayoutParams(para);
			tv.setText(classifyList.get(i).getClassifyName());
			tv.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
			tv.measure(w, h);
			int width = tv.getMeasuredWidth();
			int dpwidth=CommonUtils.px2dip(width);//转化成dip
			//padding10
			int childWidth=dpwidth+10+5;
			LogUtils.i("cw---"+childWidth);
			LogUtils.i("max:"+maxWidth);
			LogUtils.i("usedWidth"+usedWidth);
			// The loop continues after a skipped tag, so a later shorter tag can still appear; the
			// count of shown tags drives the hint below.
			if(childWidth<=maxWidth-usedWidth){
				LogUtils.i("dpwidth < maxWidth-useWidth------"+dpwidth+"<"+(maxWidth-usedWidth));
				LogUtils.i("添加一个");
				addClassifyCount++;
				layout.addView(tv);
				usedWidth=usedWidth+childWidth;
			}
		}
		//根据实际显示的个数，来确定最外面的提示内容
			if(addClassifyCount < classifyList.size()){
				field .tvHint.setText("等");
			}else {
				field.tvHint.setText("");
				//设置hint，根据实际显示个数
				if(classifyList.size() != 0){
					field.tvHint.setHint("");
				}else
				{
					field.tvHint.setHint("必填");
				}
			}
		
	}

	/**
	 * 展示选中的技术标签内容
	 * @param layout
	 * @param techList
	 */
	private void showTechTabs(LinearLayout layout,List<ProjectTech> techList){
		// Same width fitting as showClassifyTabs but with no null check, so callers pass a
		// non-null list; usedWidth is shared with that method and reset here.
		layout.removeAllViews();
		usedWidth=0;
		addTechCount=0;
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for(int i= 0; i<techList.size();i++){
			TextView tv = new TextView(this);
			
			tv.setSingleLine(true);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para.setMargins(0, 0,CommonUtils.dip2px( 5), 0);
			tv.setLayoutParams(para);
			tv.setText(techList.get(i).getTechName());
			tv.setBackgroundResource(R.drawable.tab_circular_border_layout_style);
			tv.measure(w, h);
			// The text size is read only for logging.
			float textSize = tv.getTextSize();
			int size=(int) textSize;
			LogUtils.i("Android 默认字体大小："+CommonUtils.px2dip(size));
			int width = tv.getMeasuredWidth();
			int dpwidth=CommonUtils.px2dip(width);
			//padding10
			//margin5
			int childWidth=dpwidth+10+5;
			LogUtils.i("max:"+maxWidth);
			LogUtils.i("usedWidth"+usedWidth);
			LogUtils.i("childWidth < maxWidth-useWidth------"+childWidth+"<"+(maxWidth-usedWidth));
			if(childWidth<=maxWidth-usedWidth){
				LogUtils.i("childWidth < maxWidth-useWidth------"+childWidth+"<"+(maxWidth-usedWidth));
				addTechCount++;
				layout.addView(tv);
				usedWidth=usedWidth+childWidth;
			}

		}
		LogUtils.i(techList.size()+"size");
		LogUtils .i("gong"+addTechCount);
		if(addTechCount <techList.size()){
			technology .tvHint.setText("等");
		}else{
			technology.tvHint.setText("");
			//设置hint，根据实际显示个数
			if(techList.size() != 0){
				technology.tvHint.setHint("");
			}else
			{
				technology.tvHint.setHint("必填");
			}

		}

	}
	//-------------------------图片操作---------------------------------------------------------
	/**
	 * 选择图片来源的下拉列表
	 */
	public void imageChooseItem() {
		// The camera item starts request 5001; the album item goes through PhotoUtils, and
		// onActivityResult treats 5002 as the gallery result.
		new ActionSheetDialog(mActivity).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Black, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startActionCamera();

					}
				}).addSheetItem("从手机相册中选取", SheetItemColor.Black, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {

				PhotoUtils.openLocalImage(AddShareProjectActivity.this);
			}
		}).show();
	}

	/**
	 * 开启拍照功能
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile also stores the target path in protraitPath and protraitFile, which
		// the 5001 branch then uploads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());//"output"
		startActivityForResult(intent, 5001);
	}

	/**
	 * 拍照临时存储路徑
	 *
	 * @return
	 */
	private Uri getCameraTempFile() {
		File savedir = new File(appContext.IMAGE_SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// A millisecond timestamp gives each capture its own name; the path is joined by plain
		// concatenation, so IMAGE_SAVE_PATH must end with a separator.
		String cropFileName = "kjgs_camera_" + System.currentTimeMillis() + ".jpg";
		protraitPath = appContext.IMAGE_SAVE_PATH + cropFileName;
		protraitFile = new File(protraitPath);
		return Uri.fromFile(protraitFile);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending photo path across activity recreation, which can happen while the
		// camera app is in front; without it the 5001 result would have no file.
		outState.putString("protraitPath", protraitPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		protraitPath = savedInstanceState.getString("protraitPath");
		if (protraitPath != null) {
			protraitFile = new File(protraitPath);
		}
	}
	/**
	 * 显示图片
	 * @param url
	 */
	private void showPhoto(String url){

		if ( !StringUtils.isEmpty(url) ) {
			appContext .getXUtilsImageLoader().display(url, iv);
		}
	}
	/**
	 * 更换图片，显示提示浮层并上传至服务器路徑
	 */
	private void uploadNewPhoto() {
		if(loading != null){
			loading .setLoadText("正在上传···");
			loading .show();
		}
		final String url = ApiClient.getLoginUrl(appContext, "project/uploadFile");
		Thread uploadImageThread = new Thread() {
			@Override
			public void run() {
				// 压缩图片
				if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap =PhotoUtils.compressPath(protraitPath);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading .setLoadText("图像不存在，上传失败");
							loading.hide();
						}
					});
				}
				Message msg = new Message();
				try {

					if (protraitBitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(protraitBitmap);
						//从网路得到json
						if (NetworkUtils.isNetworkConnected(appContext)) {
							msg.obj = appContext.getGson().fromJson(UploadImage
									.images_post(url, new HashMap<String, File>(), files)
									,UploadFileEntity.class);
						}
						msg.what = 1;
					} else {

						msg.what = -1;
					}

				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				// The outcome always goes through the handler so the UI work runs on the main
				// thread.
				handler.sendMessage(msg);
			}
		};
		uploadImageThread .start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bitmap and path are released first on every outcome, so each upload needs a
			// fresh capture or pick.
			recycle();
			if(loading!=null){
				loading.dismiss();
			}

			UploadFileEntity me = (UploadFileEntity)msg.obj;
			// A null obj covers no connection, no bitmap and an exception during upload; all of
			// them show the network toast instead of reaching the switch.
			if(me != null){
				switch (msg.what) {
					case 1:
						if ("SUCCESS".equals(me.getState())) {
							showPhoto(me.getUrl());
							// The new URL replaces imageUrl and counts as an unsaved change; any
							// other state clears imageUrl, so a failed upload also drops the
							// earlier image from the next save.
							imageUrl = me.getUrl();
							isUpdate=true;
							Toast.makeText(mActivity, "上传成功", Toast.LENGTH_LONG).show();
						} else {
							imageUrl = null;
							Toast.makeText(mActivity, "操作失败，请稍候再试", Toast.LENGTH_LONG).show();
	}
						break;
					case -1:
						imageUrl = null;
						Toast.makeText(mActivity, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
						break;
					default:
						imageUrl = null;
						Toast.makeText(mActivity, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
	}
			}else{
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}

	};
	private void recycle() {
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		protraitBitmap = null;
		protraitFile = null;
		protraitPath = null;
	}
	/**
	 * 删除项目，和是否删除群组
	 * @param code
	 * @param isDelGroup
	 */
	public void delShareProject(final String code, String isDelGroup) {
		loading.show();
		String url=ApiClient.getLoginUrl(appContext, "project/delProject");
		RequestParams params=new RequestParams(HTTP.UTF_8);
		params.setContentType("application/json;charset=UTF-8");
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("code", code);
		map.put("isDelGroup", isDelGroup);//是否删除群组
		try {
			params.setBodyEntity(new StringEntity(appContext.getGson().toJson(map),HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply body is only logged; any HTTP success broadcasts the deleted code with the
		// delPrCode extra and closes this screen.
		loadData(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result =responseInfo.result;
				LogUtils.i(result);
				if(loading.isShowing()){
					loading.dismiss();
				}
				Intent intent = new Intent("com.dravenex.kjgs.delete_my_project");
				intent.putExtra("delPrCode", code);
				mActivity.sendBroadcast(intent);// sendBroadcast 发送广播
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});

	}

	@Override
	public void onBackPressed() {
		alertShow();
	}

	private void alertShow(){
		// Trimmed texts are compared with the fillProjet baselines, or empty strings for a new
		// project; isUpdate covers tags and image, which have no text to compare.
		if  (isUpdate || !projectName.etHint.getText().toString().trim().equals(nameStr)
				|| !fuction.tvHint.getText().toString().trim().equals(fuctionStr)
				|| !prospect.tvHint.getText().toString().trim().equals(prospectStr)
				|| !constitute .tvHint.getText().toString().trim().equals(constituteStr)
				|| !care.tvHint.getText().toString().trim().equals(careStr))
 {
			new MyAlertDialog(mActivity).builder().setMsg("您编辑的信息还没有保存，确认放弃编辑吗？")
					.setPositiveButton("放弃",new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both leaving paths return RESULT_OK with an empty intent, so the
							// caller cannot tell a discard from an unchanged exit by result code.
							Intent intent = new Intent();
							mActivity.setResult(RESULT_OK, intent);
							mActivity.finish();
						}
					}).setNegativeButton("继续", new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
		}else {
			Intent intent = new Intent();
			mActivity.setResult(RESULT_OK, intent);
			mActivity.finish();
		}
	}
	
}
