/*
 * Acts as the application object and process-wide service hub. onCreate chooses a storage root
 * (external storage when mounted, otherwise the internal files directory), derives the cache,
 * image and file paths from it, and then builds the shared Gson, HttpUtils, Universal Image
 * Loader, XUtilsImageLoader, DbUtils database and chat SDK. Login state is split between an
 * in-memory flag and user.* keys persisted through AppConfig, which saveLoginInfo, saveNoLoginInfo
 * and cleanLoginInfo keep in step. Each API method checks connectivity, calls ApiClient and parses
 * the JSON reply into an entity with Gson. It returns null when offline.
 */
package com.dravenex.kejigongshe.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.entity.AwardData;
import com.dravenex.kejigongshe.entity.EducationData;
import com.dravenex.kejigongshe.entity.ExperienceData;
import com.dravenex.kejigongshe.entity.PaperData;
import com.dravenex.kejigongshe.entity.PatentData;
import com.dravenex.kejigongshe.entity.PersonalInfoData;
import com.dravenex.kejigongshe.entity.Project;
import com.dravenex.kejigongshe.entity.RegValidCodeEntity;
import com.dravenex.kejigongshe.entity.UserEntity;
import com.dravenex.kejigongshe.entity.ValidCodeEntity;
import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.http.ApiClient;
import com.dravenex.kejigongshe.tools.LogUtils;
import com.dravenex.kejigongshe.tools.XUtilsImageLoader;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.cynora.thinkchatsdk.TCChatManager;

import java.io.File;
import java.util.Properties;

public class AppContext extends Application {

    /**
     * Assigned in onCreate, so getApplication returns null for anything that runs before the
     * application is created.
     */
    private static AppContext appContext;
    private int CACHE_TIME = 60 * 60000;
    private Gson gson = null;
    private HttpUtils httpUtils = null;
    private DbUtils db = null;
    private boolean login = false;
    public boolean ionicFirst = true;
    /**
     * These three public paths stay empty strings until onCreate fills them in.
     */
    public String ROOT_PATH = "";
    public String IMAGE_SAVE_PATH = "";
    public String FILE_SAVE_PATH = "";
    private String CACHE_PATH = "/EMCC/changedig/cache/";
    private String IMAGE_PATH = "/EMCC/changedig/portrait/";
    private String FILE_PATH = "/EMCC/changedig/file/";
    public String UPDATE_PATH = "/EMCC/changedig/update/";

    public boolean isAppUpdateFirst = true;

    private File cacheIconDir;

    private ImageLoader imageLoader;

    private XUtilsImageLoader xUtilsImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        String cachePath;
        // Both branches build the same subpaths under a different root. For a root R, images go to
        // R/EMCC/changedig/portrait/ and the icon cache to R/EMCC/changedig/cache/.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            cachePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            cacheIconDir = new File(cachePath + CACHE_PATH);
            IMAGE_SAVE_PATH = cachePath + IMAGE_PATH;
            FILE_SAVE_PATH = cachePath + FILE_PATH;
            ROOT_PATH = cachePath + "/EMCC/changedig/";
        } else {
            cachePath = getApplicationContext().getFilesDir().getPath();
            cacheIconDir = new File(cachePath + CACHE_PATH);
            IMAGE_SAVE_PATH = cachePath + IMAGE_PATH;
            FILE_SAVE_PATH = cachePath + FILE_PATH;
            ROOT_PATH = cachePath + "/EMCC/changedig/";
        }
        // The singleton and Gson are set before the helpers below, so the network methods can use
        // the gson field directly.
        appContext = this;
        gson = new Gson();
        // Goes through the lazy getter so the retry and cache settings are applied exactly as in
        // any later call.
        httpUtils = getHttpUtils();
        imageLoader = ImageLoader.getInstance();
        initImageLoader(this, cacheIconDir, imageLoader);
        // Shares the cache directory that the Universal Image Loader disc cache also uses.
        xUtilsImageLoader = new XUtilsImageLoader(this, cacheIconDir.getAbsolutePath());

        // DbUtils opens the named local database at schema version 1.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbName("yimaike_db");
        config.setDbVersion(1);

        db = DbUtils.create(config);

        // The chat SDK is initialised last, after storage, HTTP and image loading are ready.
        TCChatManager.init(this);
    }

    public static AppContext getApplication() {
        return appContext;
    }

    public DbUtils getDbUtils() {
        return db;
    }

    public Gson getGson() {
        // A fallback for calls made before onCreate; onCreate normally creates the instance
        // already.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public HttpUtils getHttpUtils() {
        // Created once and then reused. Cache expiry and cache size are set to zero, and a failed
        // request is retried 3 times.
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(0);// 读缓存过期时间
            httpUtils.configDefaultHttpCacheExpiry(0);// 文件缓存过期时间
            httpUtils.configHttpCacheSize(0);// HttpCache缓存最大容量
            httpUtils.configRequestRetryCount(3);// 请求错误时重试次数
        }
        return httpUtils;
    }

    public XUtilsImageLoader getXUtilsImageLoader() {
        return xUtilsImageLoader;
    }

    /**
     * 异步图片加载初始化
     *
     * @param context
     * @param cacheIconDir
     * @param imageLoader
     */
    public static void initImageLoader(Context context, File cacheIconDir,
                                       ImageLoader imageLoader) {
        // Every load shows app_default_image while pending, for an empty URI and on failure. It
        // waits 1000 ms before loading, caches in memory and on disc, and downsamples by powers of
        // two into ARGB_8888 bitmaps.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.app_default_image)
                .showImageForEmptyUri(R.drawable.app_default_image)
                .showImageOnFail(R.drawable.app_default_image)
                .resetViewBeforeLoading(false).delayBeforeLoading(1000)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler())
                .build();
        // Three loader threads run at Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO ordering
        // serves the newest requests first, and file names on disc are MD5 hashes of the URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).memoryCacheExtraOptions(480, 800).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(cacheIconDir))
                .memoryCacheSizePercentage(13)
                .discCacheSize(50 * 1024 * 1024).imageDownloader(
                        new BaseImageDownloader(context, 5000, 30000)) // connectTimeout
                .// (5 s), readTimeout (30 s)超时时间
                        defaultDisplayImageOptions(options)
                .writeDebugLogs() // Remove for release app
                .build();

        // Must run before the loader displays anything; onCreate calls it once with the shared
        // instance.
        imageLoader.init(config);
    }

    public boolean isLogin() {
        // In memory only: it starts false in each new process until saveLoginInfo runs, whatever
        // user.* keys are stored.
        return login;
    }

    public void Logout() {
        this.login = false;
        cleanLoginInfo();
    }

    /**
     * 保存登录信息
     *
     * @param user
     */
    public void saveLoginInfo(final UserEntity user) {
        // Clearing first removes a previous user's user.graphicUrl when the new user has none.
        this.cleanLoginInfo();// 先清除登录信息
        this.login = true;// 设置登录状态
        // Properties.setProperty rejects null values, so code, name, sessionId and loginName must
        // be non-null. Only graphicUrl is guarded.
        setProperties(new Properties() {
            {
                setProperty("user.code", user.getCode());
                setProperty("user.name", user.getName());
                setProperty("user.sessionId", user.getSessionId());
                setProperty("user.loginName", user.getLoginName());
                if (user.getGraphicUrl() != null) {
                    setProperty("user.graphicUrl", user.getGraphicUrl());
                }
            }
        });
    }

    public void saveNoLoginInfo(final String noUserCode) {
        // Writes only user.code. Any other user.* keys are left as they are.
        this.login = false;
        setProperties(new Properties() {
                          {
                              setProperty("user.code", noUserCode);
                          }
                      }
        );
    }

    /**
     * 清除登录信息
     */
    public void cleanLoginInfo() {
        // Removes the same five keys that saveLoginInfo can write.
        removeProperty("user.code", "user.name", "user.sessionId",
                "user.loginName", "user.graphicUrl");
    }

    /**
     * 是否包含属性
     *
     * @param key
     * @return
     */
    public boolean containsProperty(String key) {
        Properties props = getProperties();
        // Loads the full property set through AppConfig just to test a single key.
        return props.containsKey(key);
    }

    /**
     * 设置属性值
     *
     * @param ps
     */
    public void setProperties(Properties ps) {
        // All property reads and writes go through the AppConfig instance for this context.
        AppConfig.getAppConfig(this).set(ps);
    }

    /**
     * 获取属性
     *
     * @return
     */
    public Properties getProperties() {
        return AppConfig.getAppConfig(this).get();
    }

    /**
     * 设置属性值
     *
     * @param key
     * @param value
     */
    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    /**
     * 获取属性值
     *
     * @param key
     * @return
     */
    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    /**
     * 移除属性值
     *
     * @param key
     */
    public void removeProperty(String... key) {
        AppConfig.getAppConfig(this).remove(key);
    }

    /**
     * True when the running SDK level is at least VersionCode. For example, level 19 checked
     * against 16 gives true.
     */
    @SuppressLint("NewApi")
    public boolean isMethodsCompat(int VersionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, which yields false. A
        // connection still being set up counts as connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 用户登录验证
     *
     * @param context
     * @param loginName
     * @param password
     * @return
     * @throws Exception
     */
    public UserEntity login(Context context, String loginName, String password)
            throws Exception {
        UserEntity userEntity = null;
        // Returns null when offline. Otherwise exceptions from ApiClient, or a JSON syntax error
        // from Gson, reach the caller.
        if (isNetworkConnected()) {
            String json = ApiClient.login(this, loginName, password);
            userEntity = gson.fromJson(json, UserEntity.class);
        }
        return userEntity;
    }

    /**
     * 用户注册
     *
     * @param context
     * @param mobile
     * @param validCode
     * @param pass
     * @param confirm_pass
     * @return
     * @throws Exception
     */
    public UserEntity register(Context context, String mobile, String validCode,
                               String pass, String confirm_pass, String sessionId) throws Exception {
        UserEntity userEntity = null;
        if (isNetworkConnected()) {
            // Passes the sessionId on to ApiClient along with the form fields. The offline result
            // is null, as in login.
            String json = ApiClient.register(this, mobile, validCode, pass,
                    confirm_pass, sessionId);
            userEntity = gson.fromJson(json, UserEntity.class);
        }
        return userEntity;
    }

    /**
     * 注册时获取验证码
     *
     * @param context
     * @param mobile
     * @return
     * @throws Exception
     */
    public RegValidCodeEntity getRegValidCode(Context context, String mobile) throws Exception {
        RegValidCodeEntity regValidCodeEntity = null;
        if (isNetworkConnected()) {
            // The reply is parsed as RegValidCodeEntity, unlike the password-recovery code below,
            // which uses ValidCodeEntity.
            String json = ApiClient.getRegValidCode(this, mobile);
            regValidCodeEntity = gson.fromJson(json, RegValidCodeEntity.class);
        }
        return regValidCodeEntity;
    }

    /**
     * 找回密码时获取验证码
     * @param context
     * @param mobile
     * @return
     * @throws Exception
     */
    public ValidCodeEntity getValidCode(Context context, String mobile) throws Exception {
        ValidCodeEntity validCodeEntity = null;
        if (isNetworkConnected()) {
            // Uses the same null-when-offline pattern, with the reply parsed as ValidCodeEntity.
            String json = ApiClient.getValidCode(this, mobile);
            validCodeEntity = gson.fromJson(json, ValidCodeEntity.class);
        }
        return validCodeEntity;
    }

    /**
     * 注册时验证验证码是否有效
     *
     * @param context
     * @param mobile
     * @return
     * @throws Exception
     */
    public MessagesEntity verificationCode(Context context, String mobile,
                               String validCode, String newPassword, String confirm_pass,
                               String sessionId) throws Exception {
        MessagesEntity messagers = null;
        if (isNetworkConnected()) {
            // Sends the code together with the new password pair and the sessionId in a single
            // request, and parses the generic message reply.
            String json = ApiClient.verificationCode(this, mobile, validCode,
                    newPassword, confirm_pass, sessionId);
            messagers = gson.fromJson(json, MessagesEntity.class);
        }
        return messagers;
    }

    /**
     * 忘记密码
     *
     * @param context
     * @param find_key
     * @param mobile
     * @param validCode
     * @param newPassword
     * @return
     * @throws Exception
     */
    public MessagesEntity forgetPass(Context context, String find_key,
                               String mobile, String validCode, String newPassword)
            throws Exception {
        MessagesEntity messagers = null;
        if (isNetworkConnected()) {
            // find_key is passed through to ApiClient unchanged together with the other fields.
            String json = ApiClient.forgetPass(this, find_key, mobile, validCode, newPassword);
            messagers = gson.fromJson(json, MessagesEntity.class);
        }
        return messagers;
    }

    /**
     * 创建项目
     *
     * @param context
     * @param project
     * @return
     * @throws Exception
     */
    public MessagesEntity saveProject(Context context, Project project) throws Exception {
        MessagesEntity messagers = null;
        if (isNetworkConnected()) {
            // Hands the Project entity to ApiClient and parses the generic message reply.
            String json = ApiClient.saveProject(this, project);
            messagers = gson.fromJson(json, MessagesEntity.class);
        }
        return messagers;
    }

    /**
     * 获取个人信息
     *
     * @param context
     * @return
     * @throws Exception
     */
    public PersonalInfoData getPersonalInfo(Context context) throws Exception {
        PersonalInfoData data = null;
        if (isNetworkConnected()) {
            String json = ApiClient.getPersonalInfo(this);
            // Logs the raw JSON reply through LogUtils before parsing it.
            LogUtils.e(json);
            data = gson.fromJson(json, PersonalInfoData.class);
        }
        return data;
    }

    public AwardData getAwardList(Context context) throws Exception {
        AwardData data = null;
        // The following list loaders all share this shape: a connectivity check, the ApiClient
        // call, then Gson parsing into the matching *Data type.
        if (isNetworkConnected()) {
            String json = ApiClient.getAwardList(this);
            data = gson.fromJson(json, AwardData.class);
        }
        return data;
    }

    public EducationData getEducationList(Context context) throws Exception {
        EducationData data = null;
        // Parsed as EducationData; the result is null when offline.
        if (isNetworkConnected()) {
            String json = ApiClient.getEducationList(this);
            data = gson.fromJson(json, EducationData.class);
        }
        return data;
    }

    public ExperienceData getExperienceList(Context context) throws Exception {
        ExperienceData data = null;
        // Parsed as ExperienceData; the result is null when offline.
        if (isNetworkConnected()) {
            String json = ApiClient.getExperienceList(this);
            data = gson.fromJson(json, ExperienceData.class);
        }
        return data;
    }

    public PaperData getPaperList(Context context) throws Exception {
        PaperData data = null;
        // Parsed as PaperData; the result is null when offline.
        if (isNetworkConnected()) {
            String json = ApiClient.getPaperList(this);
            data = gson.fromJson(json, PaperData.class);
        }
        return data;
    }

    public PatentData getPatentList(Context context) throws Exception {
        PatentData data = null;
        // Parsed as PatentData; the result is null when offline.
        if (isNetworkConnected()) {
            String json = ApiClient.getPatentList(this);
            data = gson.fromJson(json, PatentData.class);
        }
        return data;
    }

}
