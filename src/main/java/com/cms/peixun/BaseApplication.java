/*
 * Application subclass that, at process start, sets up the shared services the app relies on: the
 * MQTT manager, the HTTP client, the image loader, the map SDK, the X5 web kernel, the ExoPlayer
 * HTTP source and the database. It also installs a crash handler that writes a log file and then
 * exits. onCreate stores the instance first, because the static getContext and getInstance
 * accessors throw until it is set, and the MQTT manager is fetched through getContext. Login,
 * root-ID and download state are process-wide values guarded by the instance lock, while the main
 * tab marker is a plain unguarded field.
 */
package com.cms.peixun;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.cms.common.imageloader.AuthImageDownloader;
import com.cms.db.DaoManager;
import com.cms.peixun.activity.ActivityStack;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.MqttManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.jalmerex.exosource.GSYExoHttpDataSourceFactory;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieManager;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

public class BaseApplication extends MultiDexApplication {
	/**
	 * Built in initImageLoader and also installed as the loader's default options; null until
	 * onCreate has run.
	 */
	public DisplayImageOptions options;
	/**
	 * Holds this application once onCreate runs; typed as Context so getContext can return it
	 * directly, while getInstance casts it back.
	 */
	private static Context instance;
	public CookieManager cookieManager;
	private final static String LOG_TAG = LogUtil.makeLogTag(BaseApplication.class);
	private boolean isLoginFinished;
	private boolean isRegisterRootId;

	/**
	 * Synchronised on the application instance, the same lock used by the root-ID flag and
	 * getDownloadInfo, so a read sees the latest value set from any thread.
	 */
	public synchronized boolean isLoginFinished()
	{
		return isLoginFinished;
	}

	public synchronized void setLoginFinished(boolean loginFinished)
	{
		isLoginFinished = loginFinished;
	}

	/**
	 * Throws ExceptionInInitializerError rather than returning null when called before onCreate
	 * has stored the instance, such as from code that runs before Application.onCreate.
	 */
	public static synchronized Context getContext() {
		if (instance == null) {
			throw new ExceptionInInitializerError("Started application class is not \"" + BaseApplication.class.getName()
					+ "\"");
		}
		return instance;
	}

	public static synchronized BaseApplication getInstance() {
		if (instance == null) {
			throw new ExceptionInInitializerError("Started application class is not \"" + BaseApplication.class.getName()
					+ "\"");
		}
		return (BaseApplication) instance;
	}

	/**
	 * Builds "<external storage root>/cms"; onCreate creates this folder when storage is mounted.
	 */
	public static String getTempRootDir() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "cms";
	}

	/**
	 * getDownloadInfo hands out this same map, so its lock covers only the fetch, and callers must
	 * coordinate their own changes to the entries.
	 */
	private final HashMap<Integer,String> downloadInfo = new HashMap<>();

	public synchronized HashMap<Integer,String> getDownloadInfo() {
		return downloadInfo;
	}

	/**
	 * MultiDex is installed here, before classes from secondary dex files are needed; onCreate
	 * repeats the call.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		//分包配置
		MultiDex.install(this);
	}

	//mqtt管理类
	MqttManager mqttManager;
	public MqttManager getMqttManager()
	{
		return mqttManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		// Must come before the next line: getContext throws while instance is still null.
		instance = this;
		mqttManager = MqttManager.getInstance(getContext());
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		// Runs only when external storage is mounted; mkdir creates just the last folder level,
		// and its result is not checked.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(getTempRootDir());
			if (!f.exists()) {

				f.mkdir();
			}
		}
		initOkGo();
		// On API 24 and above, this replaces the VM policy with one that enables no checks.
		if(Build.VERSION.SDK_INT>=24){
			StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
					.build();
			StrictMode.setVmPolicy(vmPolicy);
		}
		initImageLoader();

		// The map SDK is initialised before its coordinate type is set.
		SDKInitializer.initialize(this);

		// 设置百度地图SDK使用的坐标类型为BD09LL
		SDKInitializer.setCoordType(CoordType.BD09LL);

		// Registers the crash handler on the calling thread, which for Application.onCreate is the
		// main thread; later calls keep the first handler.
		synchronized (this) {
			CrashHandler.initCrashHandler(this);
		}

		// The callback only logs the X5 kernel load result; nothing in startup waits for it.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean x5CoreLoaded) {
				//x5內核初始化完成的回调，为true表示x5内核加载成功
				Log.d("QbSdk", "onViewInitFinished : " + x5CoreLoaded);
			}

			@Override
			public void onCoreInitFinished() {
				Log.d("QbSdk", "onCoreInitFinished");
			}
		};

		// Any exception from X5 setup is printed, and startup continues with the steps below.
		try {
			QbSdk.setDownloadWithoutWifi(true);
			Log.d("QbSdk", "initX5Environment");
			//x5内核初始化接口
			QbSdk.initX5Environment(this,  cb);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//设置自定义的Exo数据源工厂
		ExoSourceManager.setExoMediaSourceInterceptListener(new ExoMediaSourceInterceptListener() {
			// Returns null, so no MediaSource is built here; the only customisation is the HTTP
			// data source factory below.
			@Override
			public MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir) {
				return null;
			}

			@Override
			public HttpDataSource.BaseFactory getHttpDataSourceFactory(String userAgent, TransferListener listener,
																	   int connectTimeoutMillis,
																	   int readTimeoutMillis,
																	   boolean mapHeadData) {
				// Passes every argument unchanged to GSYExoHttpDataSourceFactory.
				return new GSYExoHttpDataSourceFactory(userAgent, listener,
						connectTimeoutMillis,
						readTimeoutMillis,
						mapHeadData);
			}
		});

		// Database setup runs last, after every other service above.
		com.cms.db.DaoManager.getInstance().init(this);
	}

	@Override
	public void onTerminate() {
		// Closes the MQTT manager. Android invokes onTerminate only in emulated processes, so on
		// real devices the process usually ends without this call.
		mqttManager.close();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Configures the global OkGo client: a Referer header on every request, full request and
	 * response body logging, 60-second read, write and connect timeouts, cookies persisted through
	 * SPCookieStore, no response caching and a retry count of 3.
	 */
	private void initOkGo() {
		HttpHeaders headers = new HttpHeaders();
		headers.put("Referer", "cms_android_client");
		HttpParams params = new HttpParams();
		params.put("commonParamsKey1", "commonParamsValue1");     //param支持中文,直接传,不要自己编码
		params.put("commonParamsKey2", "这里支持中文参数");

		// Appends to the current user agent instead of replacing it, so each extra call to
		// initOkGo would add the suffix again.
		HttpHeaders.setUserAgent(HttpHeaders.getUserAgent()+" cms_android_client");

		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
		//log打印级别，决定了log显示的详细程度
		loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
		//log颜色级别，决定了log在控制台显示的颜色
		loggingInterceptor.setColorLevel(Level.INFO);
		builder.addInterceptor(loggingInterceptor);
		//全局的读取超时时间
		builder.readTimeout(60000, TimeUnit.MILLISECONDS);
		//全局的写入超时时间
		builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
		//全局的连接超时时间
		builder.connectTimeout(60000, TimeUnit.MILLISECONDS);

		//使用sp保持cookie，如果cookie不过期，则一直有效
		builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));

		OkGo.getInstance().init(this)                           //必须调用初始化
				.setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
				.setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，默认不使用缓存，可以不传
				.setCacheTime(-1)            //全局统一缓存时间，默认永不过期，可以不传
				.addCommonHeaders(headers)                      //全局公共头
				.setRetryCount(3);
	}

	/**
	 * Display options cache in memory and on disk and ignore EXIF data. The loader uses 3 worker
	 * threads at priority NORM_PRIORITY - 2 = 3 and serves the newest request first (LIFO). Its
	 * weak memory cache is sized 60 * 1024 * 1024 = 62,914,560 bytes, and its disk cache holds at
	 * most 600 MB or 100 files.
	 */
	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(60 * 1024 * 1024)
				.diskCacheSize(600 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(options)
				.imageDownloader(new AuthImageDownloader(this))
				.build();
		// ImageLoader needs this init before its first use anywhere in the app.
		ImageLoader.getInstance().init(config);
		// Turns off the image library's own logging.
		L.writeLogs(false);
	}

	/**
	 * Single crash handler for the process. On an uncaught exception it shows a toast, writes a
	 * log file, closes all activities and exits.
	 */
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {

		private static final String TAG = "MOSClient";

		private final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();

		private final Context context;

		private static CrashHandler _instance;

		/**
		 * Not synchronised itself; onCreate calls it inside synchronized(this). Only the first
		 * call creates the handler and registers it.
		 */
		public static void initCrashHandler(Context ctx) {
			if (_instance == null) {
				_instance = new CrashHandler(ctx);
			}
		}

		private CrashHandler(Context ctx) {
			context = ctx;
			// Registers for the current thread only, not as the default handler for other threads.
			Thread.currentThread().setUncaughtExceptionHandler(this);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			if (ex != null) {
				ex.printStackTrace();
			}
			// The toast runs on a separate thread because the crashing thread is about to stop.
			showToast(R.string.crash_message);
			saveInfoToSD(ex);
			try {
				// thread is the one that crashed, which is also the thread running this handler,
				// so the join waits out the full 2000 ms and gives the toast time to appear.
				thread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Activities are closed before System.exit(0) ends the process with status 0.
			ActivityStack.getInstance().finishAllActivity();
			System.exit(0);

		}

		private void showToast(int resId) {
			// A Looper is prepared on this new thread because Toast needs one; Looper.loop() keeps
			// the thread alive so the toast can show until the process exits.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
					Looper.loop();
				}
			}.start();
		}

		/**
		 *  创建异常日志文件
		 */
		private void saveInfoToSD(Throwable ex) {
			// The output is one "key = value" line per device entry in HashMap order, such as
			// "SDK_INT = 29", followed by the full stack trace.
			StringBuilder finalContent = new StringBuilder();
			HashMap<String, String> sysProInfo = obtainSimpleInfo();

			for (Map.Entry<String, String> entry : sysProInfo.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				finalContent.append(key);
				finalContent.append(" = ");
				finalContent.append(value);
				finalContent.append("\n");
			}
			finalContent.append(obtainExceptionInfo(ex));

			// Nothing is written when external storage is not mounted. The crash folder sits
			// directly under the storage root, not under the cms folder.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File folder = new File(SDCARD_ROOT + File.separator + "crash" + File.separator);
				if (!folder.exists()) {
					folder.mkdir();
				}
				// Any exception while writing is swallowed, so the handler still goes on to close
				// activities and exit.
				try {
					// Names look like MOSClient-yyyy-MM-dd HH-mm-ss.log. Two crashes in the same
					// second share a path, and the later write replaces the earlier file.
					String filePath = folder.toString() + File.separator + "MOSClient-"
							+ parserTime(System.currentTimeMillis()) + ".log";
					FileOutputStream trace = new FileOutputStream(filePath);
					trace.write(finalContent.toString().getBytes());
					trace.flush();
					trace.close();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Collects the version name and code, the device model, the SDK level and the product. If
		 * the package lookup fails, the map comes back empty, since every put follows
		 * getPackageInfo.
		 */
		private HashMap<String, String> obtainSimpleInfo() {
			HashMap<String, String> map = new HashMap<String, String>();

			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = null;
			try {
				mPackageInfo = mPackageManager.getPackageInfo(BaseApplication.getContext().getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				map.put("VersionName", mPackageInfo.versionName);
				map.put("VersionCode", "" + mPackageInfo.versionCode);

				map.put("MODEL", "" + android.os.Build.MODEL);
				map.put("SDK_INT", "" + android.os.Build.VERSION.SDK_INT);
				map.put("PRODUCT", "" + android.os.Build.PRODUCT);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return map;
		}

		/**
		 * Renders the full stack trace, including its causes, into a string, logs it at error
		 * level and returns it; ex must be non-null here.
		 */
		private String obtainExceptionInfo(Throwable ex) {

			StringWriter mStringWriter = new StringWriter();
			PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
			ex.printStackTrace(mPrintWriter);
			mPrintWriter.close();

			Log.e(TAG, mStringWriter.toString());
			try {
				return mStringWriter.toString();
			} finally {
				try {
					mStringWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * SimpleDateFormat takes the default time zone when it is constructed, so the default is
		 * switched to Asia/Shanghai only for construction and restored afterwards. Hyphens instead
		 * of colons keep the result usable in a file name.
		 */
		private String parserTime(long milliseconds) {
			TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
			TimeZone defaultZone = TimeZone.getDefault();
			TimeZone.setDefault(tz);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			String times = format.format(new Date(milliseconds));
			TimeZone.setDefault(defaultZone);

			return times;
		}
	}

	private static class SafeHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	private static class SafeTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				for (X509Certificate certificate : chain) {
					certificate.checkValidity(); //检查证书是否在有效期内
				}
				return;
			} catch (Exception e) {
				throw new CertificateException(e);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	//判断是否注册过root ID
	public synchronized boolean isRegisterRootId() {
		return isRegisterRootId;
	}

	public synchronized void setRegisterRootId(boolean registerRootId) {
		isRegisterRootId = registerRootId;
	}


	//主页面标签选择标记
	public int mainType;

	/**
	 * Unlike the flags above, mainType is public and unsynchronised, so setMainType and direct
	 * field writes are interchangeable.
	 */
	public void setMainType(int mainType) {
		this.mainType = mainType;
	}
	public int getMainType() {
		return mainType;
	}
}
