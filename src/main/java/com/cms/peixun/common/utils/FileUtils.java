/*
 * Static helpers for files on Android: turning a picker result into a filesystem path, building
 * app storage paths, mapping extensions to drawable icons and size text, opening or sharing files
 * through other apps, and copying files. Icon lookups rebuild an extension map on every call, and
 * the isImageFile, isVideoFile and isVoiceFile checks compare the drawable id that comes back.
 * Opening starts in show, which offers either sharing through StartShareTask (copy off the main
 * thread, then a send intent) or viewing through test, which builds a chooser from the resolved
 * activities minus two excluded package names. openfile and openfileWith add a QbSdk file-reader
 * path when the chooser is not used. All static fields are constants, so calls share no changing
 * state, and the opening methods cast their context to an Activity.
 */
package com.cms.peixun.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.cms.common.GetMIMEType;
import com.cms.common.ThreadUtils;
import com.cms.common.widget.fragmentdialog.DialogSingleChoice;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 文件处理类
 */

public class FileUtils {
	/**
	 * The extension lists hold lowercase names with a leading dot, so matching against them is
	 * case-sensitive. Arrays.asList gives fixed-size lists: add or remove throws
	 * UnsupportedOperationException, while set is allowed.
	 */
	public final static List<String> FILE_EXT_WORD   = Arrays.asList(".dot",".doc",".docx",".docm",".dotx",".wtf",".wps");
	
    public final static List<String> FILE_EXT_EXCEL = Arrays.asList(".xlsx",".xlsm",".xlsb",".xls",".xlt",".xla",".xlm");

    public final static List<String> FILE_EXT_PDF   = Arrays.asList(".pdf");  
    
    public final static List<String> FILE_EXT_TXT   = Arrays.asList(".txt");
    
    public final static List<String> FILE_EXT_HTML  = Arrays.asList(".html",".htm",".xhtml");
    
    public final static List<String> FILE_EXT_MUSIC = Arrays.asList(".mp3",".wma",".mmf",".arm",".ogg",".m4a",".wav",".3gpp");
    
    public final static List<String> FILE_EXT_VIDEO = Arrays.asList(".mp4",".3gp",".mpg",".avi",".wmv",".flv",".swf",".mov",".m4v");
    
    public final static List<String> FILE_EXT_IMAGE = Arrays.asList(".png",".jpg",".bmp",".jpeg",".gif");
    
    public final static List<String> FILE_EXT_APK   = Arrays.asList(".apk");
    
    /**
     * These four strings are keys in getFileImages: "/" and ".." share the root-folder icon, "."
     * gets the plain folder icon, and "" is the fallback key.
     */
    public static final String sRoot = "/";
    public static final String sEmpty = "";
    public static final String sFolder = ".";
    public static final String sParent = "..";
	
    
	/**
     * 相册中选取图片后获取图片的完整路径 兼容KITKAT
     */
    public static String getPath(final Context ctx, final Intent data) {
        // Returns a filesystem path for a picked item, or null when no path can be found. A null
        // intent gives null at once.
        if(data == null) return null;

        final Uri uri = data.getData();
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;


        String docId = null;
        if (isKitKat) {
            try{
                docId = DocumentsContract.getDocumentId(uri);
            }catch (Exception e){
                docId = null;
            }
        }

        // The branches are tried in order, and each authority branch needs a non-null docId. A
        // document from an unlisted authority still reaches the content-scheme branch.
        if (!isKitKat) {
            return queryPath(ctx, uri, null);
        } else if (docId != null && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            final String id = docId;
            final String[] split = id.split(":");
            // "primary:Download/a.pdf" splits into "primary" and "Download/a.pdf", giving the
            // external storage root plus "/Download/a.pdf". Any other volume id skips this return
            // and ends with the final null.
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
        }
        // MediaProvider
        else if (docId != null && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            final String id = docId;
            final String[] split = id.split(":");
            final String type = split[0];
            Uri contentUri = null;
            switch (type) {
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
            }

            // The id after the colon goes straight into the selection, for example "image:42"
            // becomes "_id=42". An unrecognised type leaves contentUri null, and no path.
            if (contentUri == null) {
                return null;
            }
            final String selection = "_id=" + split[1];
            return queryPath(ctx, contentUri, selection);
        }
        // DownloadsProvider
        else if (docId != null && "com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
            // Only an all-digit document id is taken here, as a row id; other forms, such as
            // "msf:12", go on to the content branch.
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
            return queryPath(ctx, contentUri, null);
        }
        else if ("content".equals(uri.getScheme())) {
            // Any other content URI, including a non-document one, is asked directly for its data
            // column.
            return  queryPath(ctx, uri, null);
        }
        // File
        else if (DocumentsContract.isDocumentUri(ctx, uri)) {
            return null;
        } else {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Reads the "_data" column (MediaStore.Images.Media.DATA) from the first row of the result. It
     * returns null when the provider gives no cursor, the cursor has no rows, or the column is
     * absent. A null projection asks for all columns.
     */
    private static String queryPath(final Context ctx, final Uri uri, final String selection){
        String path = null;

        Cursor cursor = ctx.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final String columnIndex = MediaStore.Images.Media.DATA;
                int index = cursor.getColumnIndex(columnIndex);
                if (index >= 0)
                    path = cursor.getString(index);
            }
            cursor.close();
        }

        return path;
    }
	
    /**
     * 创建学生考勤拍照图片文件
     */
	public static File createRollCallImageFile(Context context){
		String imageFileName;
		String dateStamp;
		String userID;
		
		File rollCallTempImg = null;
		
		// The prefix is "rollcall_", then the local time to the second, "_", and the stored
		// LOGIN_USER_ID value, with 0 passed as the default. createTempFile puts random digits
		// between the prefix and ".jpg", so two calls in the same second still get different
		// files.
		dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		userID = String.valueOf(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", Integer.valueOf(0)));
		imageFileName = "rollcall_"+dateStamp+"_"+userID;
		// If getExternalFilesDir returns null, createTempFile falls back to the default temporary
		// directory.
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		
		try {
			rollCallTempImg = File.createTempFile(imageFileName,/* 前缀 */".jpg",/* 后缀 */storageDir/* 文件夹 */);
		} catch (IOException e) {
			// On IOException the stack trace is printed and null is returned, so callers must
			// check the result.
			e.printStackTrace();
		}
		
		return rollCallTempImg;
	}
	
	public static String getIdcardPath(Context context){

		// The app's own pictures folder, with no trailing separator. When external storage is not
		// available getExternalFilesDir gives null and the result is the text "null".
		return String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}
	
	public static String getLearnCourseTempPath(){

		// The File constructor drops the trailing slash, so the returned path ends in
		// "/cms/wlxt/learn" and callers add their own separator. The result of mkdirs is not
		// checked, so the path comes back even if the folder could not be made.
		File courseTmp = new File(Environment.getExternalStorageDirectory() + "/cms/wlxt/learn/");
		if (!courseTmp.exists()){
			courseTmp.mkdirs();
		}
		
		return courseTmp.getAbsolutePath();
	}
	
	public static String getRollCallPath(){

		// Same steps as getLearnCourseTempPath, for the "/cms/wlxt/rollcall" folder.
		File rollCallPath = new File(Environment.getExternalStorageDirectory() + "/cms/wlxt/rollcall/");
		if (!rollCallPath.exists()){
			rollCallPath.mkdirs();
		}
		
		return rollCallPath.getAbsolutePath();
	}
	
	public static Map<String,Integer> getFileImages() {
		// Keys are lowercase extensions without the dot, unlike the FILE_EXT lists, plus the four
		// path constants. A new map is built on each call.
		Map<String,Integer> fileImages = new HashMap<String,Integer>();
		
		fileImages.put(sRoot, R.drawable.folder_root);
		fileImages.put(sParent, R.drawable.folder_root);
		fileImages.put(sFolder, R.drawable.file_folder);
		fileImages.put("txt", R.drawable.attach_txt);
		fileImages.put("xls", R.drawable.attach_xls);
		fileImages.put("xlsx", R.drawable.attach_xls);
		// docx is put twice, and the later put wins, so docx maps to attach_word. docm and dotx
		// map to attach_word.
		fileImages.put("docx", R.drawable.attach_xls);
		fileImages.put("docm", R.drawable.attach_word);
		fileImages.put("dotx", R.drawable.attach_word);
		fileImages.put("doc", R.drawable.attach_word);
		fileImages.put("docx", R.drawable.attach_word);
		fileImages.put("pdf", R.drawable.attach_pdf);
		fileImages.put("ppt", R.drawable.attach_ppt);
		fileImages.put("pptx", R.drawable.attach_ppt);
		fileImages.put("mp3", R.drawable.attach_yuyin);
		fileImages.put("wma", R.drawable.attach_yuyin);
		fileImages.put("wav", R.drawable.attach_yuyin);
		fileImages.put("3gpp", R.drawable.attach_yuyin);
		fileImages.put("3gp", R.drawable.attach_shipin);
		fileImages.put("mp4", R.drawable.attach_shipin);
		fileImages.put("db", R.drawable.database);
		fileImages.put("html", R.drawable.html);
		fileImages.put("zip", R.drawable.attach_rar);
		fileImages.put("tar", R.drawable.attach_rar);
		fileImages.put("gzip", R.drawable.attach_rar);
		fileImages.put("rar", R.drawable.attach_rar);
		
		fileImages.put("png", R.drawable.mos_attach_img);
		fileImages.put("bmp", R.drawable.mos_attach_img);
		fileImages.put("wbmp", R.drawable.mos_attach_img);
		fileImages.put("ico", R.drawable.mos_attach_img);
		fileImages.put("jpg", R.drawable.mos_attach_img);
		fileImages.put("jpeg", R.drawable.mos_attach_img);
		fileImages.put("gif", R.drawable.mos_attach_img);
		// 默认显示图标
		fileImages.put("", R.drawable.attach_file_wenhao); // 未知的
		
		return fileImages;
	}
	
	/**
	 * 根据扩展名，得到对应的图标的id 
	 * @return 没有对应的图标，则返回0
	 */
	public static int getImageId(String fileEnds) {
		
		// getFileImages always returns a map that holds "". So an unlisted or differently written
		// key, such as "PNG" or ".png", gets attach_file_wenhao, and the return-0 branches are not
		// reached with this map.
		Map<String, Integer> fileImages = getFileImages();
		
		if (fileImages == null) 
			return 0;
		
		if (fileImages.containsKey(fileEnds))
			return (fileImages.get(fileEnds));
		else if (fileImages.containsKey(""))// 指定了的默认值
			return (fileImages.get(""));
		else
			return 0;
	}
	
	public static boolean isImageFile(String fileEnds) {
		// True only for "png", "bmp", "wbmp", "ico", "jpg", "jpeg" or "gif", written exactly so:
		// lowercase and without a dot.
		return (getImageId(fileEnds) == R.drawable.mos_attach_img) ? true
				: false;
	}
	
	public static boolean isVideoFile(String fileEnds) {
		// Only "3gp" and "mp4" map to attach_shipin. Other names in FILE_EXT_VIDEO, such as "avi",
		// get the default icon and give false.
		return (getImageId(fileEnds) == R.drawable.attach_shipin) ? true
				: false;
	}
	
	public static boolean isVoiceFile(String fileEnds) {
		// True for "mp3", "wma", "wav" and "3gpp" only.
		return (getImageId(fileEnds) == R.drawable.attach_yuyin) ? true
				: false;
	}

	/**
	 * Element 0 is the getPrintSize text and element 1 is always the empty string.
	 */
	public static String[] getFormatFilesLength(long fileSize) {
		String dir = getPrintSize(fileSize);
		String files = "";
		return new String[] { dir, files };
	}
	
	/**
	 * Each unit is reached by dividing by 1024. Anything under 1024, including a negative size, is
	 * printed as bytes.
	 */
	public static String getPrintSize(long size) {

		if (size < 1024) {
			return String.valueOf(size) + "B";
		}
		// The KB step is integer division and drops the remainder: 1535 bytes gives 1, so the
		// result is "1KB".
		size = size / 1024;
		if (size < 1024) {
			return String.valueOf(size) + "KB";
		}

		double size_double = (double) size;

		size_double = size_double / 1024;

		// "#.##" keeps at most two decimals and drops trailing zeros. 5242880 bytes is 5120 KB,
		// then 5.0, so "5MB". 1610612736 bytes is 1572864 KB, then 1536.0 MB, then 1.5, so
		// "1.5GB".
		DecimalFormat fnum = new DecimalFormat("#.##");
		if (size_double < 1024) {
			return fnum.format(size_double) + "MB";
		}

		size_double = size_double / 1024;

		return fnum.format(size_double) + "GB";
	}

	public static void openFile(Context context,String filePath,String fileName) {
		// fileName is used only as the name of the copy made when sharing.
		show(context,filePath,fileName);
	}
	
    
	public static void show(final Context context,final String path,final String fileName) {

		// The menu ids 0 and 1 select the branch in onSubmitClick. The context is cast to
		// BaseFragmentActivity to reach its fragment manager, so any other context throws
		// ClassCastException.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(0, "分享到微信"));
		menus.add(new DialogUtils.Menu(1, "其他应用打开"));
		
		DialogSingleChoice.getInstance("",menus,new DialogSingleChoice.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(DialogUtils.Menu menu) {
				if(menu.id==0){
					
					boolean canLoad = true;
					File file = null;
					file = new File(path);
					if (file.exists()) {
						// Size in MB is bytes/1024/1024: exactly 10485760 bytes gives 10.0 and
						// passes, while 10.5 MB is refused. A file that does not exist skips the
						// check, and the task still runs.
						float size = 1.0f* file.length() / 1024 / 1024;
						if (size > 10) {
							canLoad = false;
						}
					}
					if (!canLoad) {
						Toast.makeText(context, "文件超过" + 10+ "M，暂不支持！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The copy and the send run in StartShareTask on
					// ThreadUtils.DUAL_THREAD_EXECUTOR, so the dialog callback returns at once.
					new StartShareTask(context,path,fileName).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}else{

					try {
						File file = new File(path);
						// An exception thrown while building or starting the view intent ends in
						// the centred toast. test shows its own toast when every handler is
						// excluded, and does nothing when no app resolves.
						test(context, file);
					} catch (Exception e) {
						Toast to = Toast.makeText(context, "找不到可以打开此文件的应用，请先安装！", Toast.LENGTH_SHORT);
						to.setGravity(Gravity.CENTER, 0, 0);
						to.show();
						e.printStackTrace();
					}
				}
			}
		}, false)
		.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "DialogSingleChoice");
	}
	
	 /**
	  * doInBackground copies the file off the main thread and returns the path to send.
	  * onPostExecute then sends it on the main thread.
	  */
	 static public class StartShareTask extends AsyncTask<String, Void, String> {
	    	Context context;
	    	String path;
	    	String sharefile;
	    	public StartShareTask(Context context,String path,String fileName) {
	    		this.context=context;
	    		this.path=path;
	    		// The copy's path is localSharePath followed directly by fileName; no separator is
	    		// added here.
	    		this.sharefile=AttLocalPath.localSharePath+fileName;
	    	}
	    	@Override
	    	protected void onPostExecute(String result) {
	    		super.onPostExecute(result);
	    		try {  
	    			Intent intent = new Intent(Intent.ACTION_SEND); 
	    			String MiMeType=GetMIMEType.getMIMEType(new File(path));
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    			 intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));   
	    			intent.setType(MiMeType);    
	    			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+result));  
	    			context.startActivity(intent);  
	    		} catch (Exception e) {  
	    			e.printStackTrace();
	    			Toast.makeText(context, "邀请失败：未找到微信应用", Toast.LENGTH_SHORT).show();  
	    		}  
	    	}
	    	@Override
	    	protected String doInBackground(String... params) {
	    		// Starting from the original path means a failed mkdirs or a thrown copy sends the
	    		// original file instead of a copy.
	    		String path=this.path;
	    		try {
	    			File pathshare=new File(AttLocalPath.localSharePath);
	    			// A missing share folder is created first, and the copy is tried only if
	    			// mkdirs succeeds. copyFile either returns true or throws.
	    			if (!pathshare.isDirectory()) {
						if (pathshare.mkdirs() && FileUtils.copyFile(this.path, sharefile)) {
							path=sharefile;
						}
					}else if (FileUtils.copyFile(this.path, sharefile)) {
						path=sharefile;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		return path;
	    	}
	    }
	
	/**
	 * Downloads the server's attachment fileId (/Attachment/DownloadFile/{fileId}) and opens the
	 * saved file.
	 */
	public static void openAttachment(final Context context, String fileId) {
		// Only onSuccess is handled. response.body() is the downloaded file, and it is passed to
		// open.
		new NetManager(context).getFile("", "/Attachment/DownloadFile/" + fileId, new HashMap(), new FileCallback() {
			@Override
			public void onSuccess(Response<File> response) {
				open(context, response.body());
			}
		});
	}

	public static void open(Context context,File file){
		test(context, file);
	}
	/**
	 * Shows a chooser of apps that can view the file, leaving out handlers whose package name
	 * contains either of the two strings in the condition.
	 */
	private static void test (Context context,File file){
		
	
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type comes from GetMIMEType, and the same file Uri and type go into every
		// target intent.
		String type = GetMIMEType.getMIMEType(file); 
	    intent.setDataAndType(Uri.fromFile(file), type);
	    
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    // With no resolving activity the method returns without any message.
	    if(list.isEmpty()){  
	    }else{
	    	
	        //获取对应的Uri和type  
	        Uri data = Uri.fromFile(file);  
	        //初始化一个Intent.EXTRA_INITIAL_INTENTS  
	        List<Intent> targetedShareIntents = new ArrayList<Intent>();  
	        //从资源管理器中找到可以打开android.content.Intent.CATEGORY_DEFAULT; dat=file:x.pdf type=application/pdf的应用  
	        for(ResolveInfo ri : list){  
	            Intent target = new Intent(Intent.ACTION_VIEW);  
	            target.setDataAndType(data, type);  
	            ActivityInfo activityinfo = ri.activityInfo;    
	            // The exclusion is a substring match on the package name, so any package
	            // containing either string is dropped.
	            if (activityinfo.packageName.contains("com.cms.chinameeting")||activityinfo.packageName.contains("com.tencent.mobileqq")){
	            	
	            }else {
					target.setPackage(activityinfo.packageName);  
					targetedShareIntents.add(target);  
				}
	        }  
	        // Reached when every resolved handler was excluded.
	        if (targetedShareIntents.size() == 0) {
				Toast.makeText(context, "找不到可以打开此文件的应用，请先安装！", Toast.LENGTH_SHORT).show();
			}else{
				
				 //初始一个Intent，然后将初始化剩下的Intent传入。  
		        Intent i = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");  
		        // remove(0) makes the first allowed target the chooser's base intent, and the rest
		        // go in EXTRA_INITIAL_INTENTS. Three allowed targets give one base plus two
		        // extras. The context must be an Activity for the transition call that follows.
		        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
		        context.startActivity(i);  
		        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
	    }		
	}
	
	/**
	 * Follows the same steps as test, starting from a path string instead of a File.
	 */
	public static void ofile(Context context,String file){
		
		File f = new File(file);
		String type = GetMIMEType.getMIMEType(f); 
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(f), type);
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    if(list.isEmpty()){  
	    }else{
	        //获取对应的Uri和type  
               
	        Uri data = Uri.fromFile(f);  
	           
	        //初始化一个Intent.EXTRA_INITIAL_INTENTS  
	        List<Intent> targetedShareIntents = new ArrayList<Intent>();  
	           
	        //从资源管理器中找到可以打开android.content.Intent.CATEGORY_DEFAULT; dat=file:x.pdf type=application/pdf的应用  
	        for(ResolveInfo ri : list){  
	            Intent target = new Intent(Intent.ACTION_VIEW);  
	            target.setDataAndType(data, type);  
	            ActivityInfo activityinfo = ri.activityInfo;    
	            if (activityinfo.packageName.contains("com.tencent.mobileqq")||activityinfo.packageName.contains("com.cms.chinameeting")){
	            	
				}else{
					target.setPackage(activityinfo.packageName);  
					targetedShareIntents.add(target);  
				}
	        }  
	        if (targetedShareIntents.size() == 0) {
				Toast.makeText(context, "找不到可以打开此文件的应用，请先安装！", Toast.LENGTH_SHORT).show();
			}else{
				 //初始一个Intent，然后将初始化剩下的Intent传入。  
		        Intent i = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");  
		        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
		        context.startActivity(i);
		        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
	    }
	         
	}
	
	/**
	 * Like ofile, but a chooser is opened directly only when exactly one app is allowed; otherwise
	 * the file is offered to QbSdk's reader first.
	 */
	public static void openfile(final Context context,String file){
		
		File f = new File(file);
		String type = GetMIMEType.getMIMEType(f);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type);
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    if(list.isEmpty()){
	    	
	    }else{
	        //获取对应的Uri和type  
               
	        final Uri data = Uri.fromFile(f);  
	           
	        //初始化一个Intent.EXTRA_INITIAL_INTENTS  
	        final List<Intent> targetedShareIntents = new ArrayList<Intent>();  
	           
	        //从资源管理器中找到可以打开android.content.Intent.CATEGORY_DEFAULT; dat=file:x.pdf type=application/pdf的应用  
	        for(ResolveInfo ri : list){  
	            Intent target = new Intent(Intent.ACTION_VIEW);
	            target.setDataAndType(data, type);  
	            ActivityInfo activityinfo = ri.activityInfo;
	            if (activityinfo.packageName.contains("com.tencent.mobileqq")||activityinfo.packageName.contains("com.cms.chinameeting")){
				}
	            else 
	            {
					target.setPackage(activityinfo.packageName);
					targetedShareIntents.add(target);
				}
	        }  
	        // With exactly one target the chooser holds that app alone. Zero or two or more
	        // targets go to the QbSdk check.
	        if (targetedShareIntents.size() == 1) {
	        	 //初始一个Intent，然后将初始化剩下的Intent传入。  
		        Intent i = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");  
		        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
		        context.startActivity(i);
		        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else{
				// The list is final so the callback, which may run later, can use it. If the
				// reader cannot open the file and the list is empty, nothing happens. The raw path
				// string is passed as-is.
				QbSdk.canOpenFile(context, file, new ValueCallback<Boolean>() {
					
					@Override
					public void onReceiveValue(Boolean canOpen) {
						if (canOpen) {
							// These three reader options go to openFileReader, with null as its
							// last argument.
							HashMap<String, String> params= new HashMap<String,String>();
							params.put("style", "1");
							params.put("local", "true");
							params.put("topBarBgColor", "#0a80be");
							QbSdk.openFileReader(context,file,params,null);
						}else {
							if (targetedShareIntents.size()>0) {
								 //初始一个Intent，然后将初始化剩下的Intent传入。  
						        Intent i = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");  
						        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
						        context.startActivity(i);
						        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							}
						}
					}
				});
			}
	    }
	}
	
	/**
	 * Unlike openfile, the file string is parsed as a URI and the type comes from the caller, with
	 * no lookup. The same raw string is also what QbSdk is asked to open.
	 */
	public static void openfileWith(final Context context,String file,String type){
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(file), type);
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    if(list.isEmpty()){
	    	
	    }else{
	        //初始化一个Intent.EXTRA_INITIAL_INTENTS  
	        final List<Intent> targetedShareIntents = new ArrayList<Intent>();  
	           
	        //从资源管理器中找到可以打开android.content.Intent.CATEGORY_DEFAULT; dat=file:x.pdf type=application/pdf的应用  
	        for(ResolveInfo ri : list){  
	            Intent target = new Intent(Intent.ACTION_VIEW);
	            target.setDataAndType(Uri.parse(file), type);
	            ActivityInfo activityinfo = ri.activityInfo;
	            if (activityinfo.packageName.contains("com.tencent.mobileqq")||activityinfo.packageName.contains("com.cms.chinameeting")){
				}
	            else 
	            {
					target.setPackage(activityinfo.packageName);
					targetedShareIntents.add(target);
				}
	        }  
	        // Same decision as in openfile: one target opens the chooser, and zero or two or more
	        // ask QbSdk first.
	        if (targetedShareIntents.size() == 1) {
	        	 //初始一个Intent，然后将初始化剩下的Intent传入。  
		        Intent i = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");  
		        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
		        context.startActivity(i);
		        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else{
				QbSdk.canOpenFile(context, file, new ValueCallback<Boolean>() {
					
					@Override
					public void onReceiveValue(Boolean canOpen) {
						if (canOpen) {
							HashMap<String, String> params= new HashMap<String,String>();
							params.put("style", "1");
							params.put("local", "true");
							params.put("topBarBgColor", "#0a80be");
							QbSdk.openFileReader(context,file,params,null);
						}else {
							if (targetedShareIntents.size()>0) {
								 //初始一个Intent，然后将初始化剩下的Intent传入。  
						        Intent i = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用:");  
						        i.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
						        context.startActivity(i);
						        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							}
						}
					}
				});
			}
	    }
	}
	
	
	 /**
     * 复制单个文件
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */

    public static boolean copyFile(String oldPath, String newPath) throws Exception {
        // Copies oldPath to newPath in 1 KB chunks. It either returns true or throws; it never
        // returns false.
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            InputStream inStream;
            try {
                // A missing or unreadable source surfaces as a RuntimeException wrapping the
                // FileNotFoundException.
                inStream = new FileInputStream(oldfile); // 读入原文件
            } catch (FileNotFoundException e) {
                throw new RuntimeException("FileNotFoundException occurred. ", e);
            }
            OutputStream outStream = null;

            byte[] buffer = new byte[1024];
            try {
                // FileOutputStream creates or truncates the target, and its parent folder must
                // already exist. The loop ends when read returns -1.
                outStream = new FileOutputStream(new File(newPath)); // 写出目标文件
                while ((byteread = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteread);
                }
                outStream.flush();
            } catch (FileNotFoundException e) {
                throw new RuntimeException("FileNotFoundException occurred. ", e);
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                // Both streams are closed here, the output first. An IOException from close passes
                // out through the declared throws Exception.
                if (outStream != null)
                    outStream.close();
                inStream.close();
            }

            return true;
        } catch (Exception e) {
            // Rethrows unchanged, so callers see the same exception the copy raised.
            throw e;
        }
    }
	
	/**
	 * Copies with a single transferTo call for in.size() bytes, and the target is created or
	 * truncated. IOExceptions are only printed, so the method returns normally whether or not the
	 * copy worked.
	 */
	public static void fileChannelCopy(File source, File target) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in =null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(source);
            fo = new FileOutputStream(target);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed before its channel, and closing a file stream also closes the
            // channel taken from it.
            try {
                if (fi != null)
                    fi.close();
                if (in != null)
                    in.close();
                if (fo != null)
                    fo.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
