/*
 * Collects the server endpoint paths and the local web page addresses the app loads. Endpoint
 * paths are grouped by prefix: sys for accounts, profiles and résumé records; project for
 * projects, patents, papers and follows; info for channels, collections and interest deletion.
 * There are also version, banner, advert, download-list and resume-match paths. Patent, paper,
 * education, experience and award records each have a save, delete, list and reg path. SAVE_PATENT
 * and MODIFIED_PATENT hold the same path, so both reach one endpoint. SUCCESS_OK is a response
 * status value, not a path.
 */
package com.dravenex.kejigongshe.http;

/**
 * Interface fields are implicitly public static final, so callers read them as ChangeDigApi.NAME
 * or by implementing the interface.
 */
public interface ChangeDigApi {
	
	/**
	 * Base address for server calls. It ends with a slash and each endpoint path below has no
	 * leading slash, so plain concatenation of base and path gives a well-formed request URL.
	 */
	String DOMAIN_NAME  = "http://www.api-host.example/changedigweb/";
	/**
	 * Entry page of the web app bundled in the APK's assets folder. The text after # is a
	 * client-side route read by the page, not part of the file path.
	 */
	String ANDROID_IONIC_URL = "file:///android_asset/www/index.html#/";
	/**
	 * The channel, content and project screens each have their own HTML entry page in the same
	 * asset folder, and each address ends in #/ so a route can be appended.
	 */
	String ANDROID_IONIC_FIELDS_URL = "file:///android_asset/www/contentChannel.html#/";
	String ANDROID_IONIC_CONTENT_URL = "file:///android_asset/www/content.html#/";
	String ANDROID_IONIC_PROJECT_URL = "file:///android_asset/www/project.html#/";
	/**
	 * 注册
	 */
	String SYS_REGISTER = "sys/register";
	/**
	 * 删除科研
	 */
	String DEL_ADVISORY_DELETE_APP = "info/interest/addDeleteApp";
	
	/**
	 * 获取最新版本
	 */
	String VERSION_UPDATE = "version/lastVersion";
	
	/**查询科研个人资料页*/
	String GET_USER_ALLINFO = "project/getUserAllInfo";
	/**
	 * 登录
	 */
	String SYS_LOGIN = "sys/login";
	/**
	 * 获取验证码
	 */
	String SYS_GETVALIDCODE = "sys/getValidCode";
	/**
	 * 重置密码
	 */
	String SYS_RESETRWD = "sys/resetPwd";
	/**
	 * 获取注册验证码
	 */
	String GET_REGVALIDCODE = "sys/getRegValidCode";
	/**
	 * 绑定手机号码
	 */
	String BIN_MOBILE = "sys/bindMobile";
	/**
	 * 获取自己的关注列表
	 */
	String FOCUS_LIST = "project/focusListV2";
	/**
	 * 获取科研推荐列表
	 */
	String HOT_LIST = "project/neo/hotList";
	/**
	 * 科研分享列表
	 */
	String SHARE_LIST = "project/shareList";
	/**
	 * 添加关注
	 */
	String ADD_FOCUS = "project/focus/addFocus";
	/**
	 * 删除科研推荐，但不删除数据
	 */
	String DEL_RECOMMEND = "project/delRecommend";
	/**
	 * 删除项目
	 */
	String DEL_SHARE_PROJECT = "project/delProject";
	
	/**
	 * 编辑项目
	 */
	String UPDATE_PROJECT = "project/updateProject";
	
	
	/**
	 * 新建项目
	 */
	String ADD_PROJECT = "project/addProject";
	/**
	 * 上传文件
	 */
	String ADD_UPLOADFILE = "project/uploadFile";
	/**
	 * 删除单个关注详情
	 */
	String DEL_FOCUS_ONE = "project/focus/delFocusV2";
	/**
	 * 删除关注列表
	 */
	String DEL_FOCUS_LIST = "project/delFocusList";
	/**
	 * 删除已关注项目
	 */
	String DEL_FOCUS = "project/focus/delFocus";
	/**
	 * 获取专利详情
	 */
	String QUERY_PATENT_BYCODE = "project/patent/queryPatentByCode";
	/**
	 * 获取论文详情
	 */
	String QUERY_PAPER_BYCODE = "project/paper/queryPaperByCode";
	/**
	 * 根据项目code查询子项目
	 */
	String LIST_BY_PROCODE = "project/neo/listByProCode";
	
	/**
	 * 修改、插入用户科研成果，专利
	 */
	String SAVE_PATENT ="sys/userPatentSave";
	
	/**
	 * 删除用户科研成果专利
	 */
	String DELETE_PATENT ="sys/userPatentDel";
	
	
	/**
	 * 查询用户科研成果专利
	 */
	String USER_PATENT_LIST = "sys/userPatentList";
	
	/**
	 * 修改科研成果，专利
	 */
	String MODIFIED_PATENT ="sys/userPatentSave";
	
	/**
	 * 修改、插入用户科研成果，论文
	 */
	String SAVE_PAPER ="sys/userPaperSave";
	
	/**
	 * 删除用户科研成果论文
	 */
	String DELETE_PAPER ="sys/userPaperDel";
	
	
	/**
	 * 查询用户科研成果论文
	 */
	String USER_PAPER_LIST = "sys/userPaperList";
	

	
	/**个人基本资料-保存和修改*/
	String SAVE_PERSONAL_INFO = "sys/savePersonalInfo";
	
	/**查询个人资料页*/
	String GET_PERSONAL_INFO = "sys/getPersonalInfo";
	
	/**查询个人简历*/
	String GET_PERSONAL_RESUME = "sys/getPersonalResume";
	
	/**修改、插入教育经历信息*/
	String SAVE_EDUCATION = "sys/saveUserEducation";
	
	/**删除教育经历信息*/
	String DELETE_EDUCATION ="sys/userEducationDel";
	
	
	/**查询教育经历信息列表*/
	String USER_EDUCATION_LIST = "sys/userEducationList";
	
	/**论文提交*/
	String REG_USERPAPER = "sys/regUserPaper";
	
	/**专利提交*/
	String REG_USERPATENT = "sys/regUserPatent";

	/**修改、插入个人工作经历*/
	String SAVE_EXPERIENCE = "sys/userExperienceSave";
	
	/**删除个人工作经历*/
	String DELETE_EXPERIENCE ="sys/userExperienceDel";
	
	/**查询个人工作经历列表*/
	String USER_EXPERIENCE_LIST  = "sys/userExperienceList";
	
	/**个人教育经历提交*/
	String REG_USEREDUCATION = "sys/regUserEducation";
	
	/**用户工作经历提交*/
	String REG_USEREXPERIENCE = "sys/regUserExperience";
	
	/**修改、个人荣誉*/
	String SAVE_AWARD = "sys/userAwardSave";
	
	/**删除个人荣誉*/
	String DELETE_AWARD ="sys/userAwardDel";
	
	/**查询个人荣誉列表*/
	String USER_AWARD_LIST = "sys/userAwardList";
	
	/**个人荣誉提交*/
	String REG_USERAWARD = "sys/regUserAward";
	
	/**处理成功*/
	String SUCCESS_OK = "0";

	/**删除收藏列表*/
	String DEL_COLLECT_LIST = "info/collect/delCollectListApp";
	/**查看下载列表*/
	String DOWNLOAD_LIST = "user/download/getUserDownloadList";
	/**查看收藏列表*/
	String COLLECTION_LIST = "info/collect/collectList";
	/**查看一键匹配*/
	String RESUME_MATCH = "resume/resumeMatch";

	/** 无需登录项目相关 */
	String SYS_NO_LOGIN = "mobileEntry/login";
	
	/**上传图片*/
	String UPLOAD_IMAGE = "sys/uploadImage";
	
	/**推荐项目*/
	String FIND_RECOMMENDS = "project/V2/findRecommends";
	/**查询项目列表*/
	String SEARCH = "project/search";
	/**查询项目详情*/
	String QUERY_DETAIL_APP = "project/queryDetailApp";
	/**根据code查询项目*/
	String QUERY_BY_CODE = "project/queryByCode";
	/**修改密码*/
	String SET_MODIFYPWD = "sys/modifyPwd";
	
	/**反馈*/
	String FEEDBACK = "sys/feedback";
	
	/**获取用户栏目*/
	String GET_USER_CHANNEL = "info/channel/userSelChannel";
	
	/**获取首页栏目*/
	String GET_HOME_CHANNELAPP = "info/home/channelApp";
	/**获取首页推荐*/
	String GET_HOME_RECOMMENDAPP = "info/home/recommendApp";
	/**获取 banner*/
	String GET_BANNER_BANNERLIST = "banner/bannerList";
	/**获取广告列表*/
	String GET_BANNER_ADVERTLIST = "advert/advertList";
	

}
