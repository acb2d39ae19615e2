/*
 * A full-screen picture page that loads its image only once its view exists and it is visible,
 * then lets the user zoom, close or save the image. The picture address carries two query
 * parameters, a type such as ".gif" and a source such as "local", which decide the full address,
 * the loader and the save format. GIFs go through GifImageLoader as raw bytes, while everything
 * else goes through ImageLoader as a Bitmap that is kept for saving. Saving writes a file under
 * AttLocalPath.localImgDownPath, registers it with the MediaStore and asks the media scanner to
 * index it.
 */
package com.cms.peixun.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cms.peixun.R;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.CProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageLoader;
import pl.droidsonroids.gif.GifImageView;

public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	private static final String PIC = "pic";
	private int mImageNum;
	private GifImageView mImageView;
	private ProgressBar loading_progressbar;
	private TextView percent_tv;
	private String picUrl;
	private String imageUrl; // 显示所用的链接, 下载GIF时也用它

	private DisplayImageOptions  options;
	private Bitmap  mBitmap;   //将加载的图片bitmap用于下载

	private String intentfrom;

	private Context context;
	private int screenWidth, screenHeight;

	private ImageView  down;
	/**
	 * The download button is shown only when this equals 1; any other value hides it.
	 */
	private int isshowdownloadBtn;

	/**
	 * Loading runs only when both flags are true, so it does not matter whether setUserVisibleHint
	 * or onCreateView comes first.
	 */
	private boolean isPrepared; // 标志位，标志已经初始化完成
	private boolean isVisible;  //标记fragment是否可见
	private ImageView gif_view;
	private CProgressDialog dialog;

	/**
	 * The position, the picture address with its type and source query, and the button flag go
	 * into the arguments bundle so they survive recreation; onCreate reads them back.
	 */
	public static ImageDetailFragment newInstance(int imageNum, String pic, int isshowdownloadBtn) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putString(PIC, pic);
		args.putInt("isshowdownloadBtn", isshowdownloadBtn);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the defaults are -1, null, null and 0.
		mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
		// The value was stored with putString, but a String is Serializable, so getSerializable
		// returns it and the cast holds.
		picUrl = getArguments() != null ? (String) getArguments().getSerializable(PIC) : null;
		intentfrom = getArguments() != null ? getArguments().getString("intentfrom") : null;
		isshowdownloadBtn = getArguments() != null ? getArguments().getInt("isshowdownloadBtn") : 0;

		context = getActivity();
		int[] wh = Util.getWindowSize(context);
		screenWidth = wh[0];
		screenHeight = wh[1];

		// Only the non-GIF path uses these options: an empty address or a failed load shows the
		// default background, results are cached in memory and on disk, and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.common_defalt_bg)//链接为空时使用
				.showImageOnFail(R.mipmap.common_defalt_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
		// The spinner stays hidden until a loader reports that loading has started.
		loading_progressbar.setVisibility(View.GONE);
		percent_tv = (TextView)v.findViewById(R.id.percent_tv);
		mImageView = (GifImageView) v.findViewById(R.id.imageView);

		mImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap closes the host activity only once the detector is sure no second
				// tap followed.
				getActivity().finish();
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mImageView != null)
				{
					// The scale toggles between 1x and 2x; any scale other than exactly 1 resets
					// to 1.
					if (mImageView.getScale() == 1f)
					{
						mImageView.setScale(2f);
					}else
					{
						mImageView.setScale(1f);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});

		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		down = (ImageView)v.findViewById(R.id.ivDown);

		if(isshowdownloadBtn==1){
			down.setVisibility(View.VISIBLE);
		}else{
			down.setVisibility(View.GONE);
		}

		// The flag is set before lazyLoad, so a fragment already marked visible loads now;
		// otherwise loading waits for setUserVisibleHint.
		isPrepared = true;

		lazyLoad();

		return v;
	}

	/**
	 * 从图片链接的第一个参数中截取后缀类型
	 *
	 * @return         后缀类型
	 */
	private  String imageType() {

		// This tests a copy of picUrl with its query lowercased; picUrl itself keeps its case. It
		// returns the value of the first query parameter: "a/b?type=.gif&from=local" gives
		// ".gif". The default "jpg" has no dot, so it never matches ".gif".
		String url = Util.lowerQuery(picUrl); // 参数部分转化为小写判断后缀形式
		String image_type = "jpg";
		String[] urlAndQuery = url.split("\\?");
		if(urlAndQuery.length > 1) {
			String[] queryParams = urlAndQuery[1].split("&");
			if(queryParams.length >= 1) {
				String[] keyAndValue = queryParams[0].split("=");
				if(keyAndValue.length > 1) {
					image_type = keyAndValue[1];
				}
			}
		}
		return image_type;
	}

	private String remoteUrl() {
		return (picUrl.indexOf("http://") != -1 || picUrl.indexOf("https://") != -1 ? "" : Constants.getHttpBase(getActivity())) + picUrl;
	}

	// 从图片链接的第二个参数中截取图片来源
	private  String getImageFrom() {
		// Because the query is lowercased, "a.gif?type=.gif&from=LOCAL" gives "local"; with only
		// one parameter the result stays "remote".
		String url = Util.lowerQuery(picUrl); // 参数部分转化为小写判断
		String image_from = "remote";
		String[] urlAndQuery = url.split("\\?");
		if(urlAndQuery.length > 1) {
			String[] queryParams = urlAndQuery[1].split("&");
			if(queryParams.length > 1) {
				String[] keyAndValue = queryParams[1].split("=");
				if(keyAndValue.length > 1) {
					image_from = keyAndValue[1];
				}
			}
		}
		return image_from;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the page becomes visible again while prepared, the whole load runs again.
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	private void lazyLoad()
	{
		if(!isVisible || !isPrepared)
			return ;



		// The click listener is attached here rather than in onCreateView, so the button does
		// nothing until the first load attempt.
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downImg();	//下载图片
			}
		});

		/***** 加载图片链接 *****/
		imageUrl = remoteUrl();

		/***** 加载图片链接  情况三 本地*****/
		if("local".equals(getImageFrom()))
		{
			String imgurl = "file:/"+picUrl;
			if(imgurl.indexOf("file://") == -1) {
				imgurl = "file://"+picUrl;
			}
			// These replacements strip the markers regardless of case, so
			// "…/a.jpg?type=.jpg&from=local" ends as "…/a.jpg".
			imgurl = imgurl.replaceAll("(?i)\\?type=\\.[a-z]*", "");
			imgurl = imgurl.replaceAll("(?i)&from=[a-z]*", "");
			imageUrl = imgurl;
		}

		String manufacturer = Build.MANUFACTURER; //获取当前手机的厂商
		/***** 加载gif图片 *****/
		if(imageType().equals(".gif") && manufacturer != null && manufacturer.indexOf("samsung") == -1) {

			GifImageLoader.getInstance().displayImage(imageUrl, mImageView, new GifImageLoader.GifSimpleImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loading_progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading_progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, byte[] imageBytes) {

					loading_progressbar.setVisibility(View.GONE);

					percent_tv.setVisibility(View.GONE);
					// If the bytes do not decode as a GIF, the exception is printed and the view
					// is given null.
					GifDrawable gifFromBytes = null;
					try {
						gifFromBytes = new GifDrawable(imageBytes);

					} catch (IOException e) {
						e.printStackTrace();
					}
					mImageView.setImageDrawable(gifFromBytes);


				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading_progressbar.setVisibility(View.VISIBLE);
				}
			}, new ImageLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// For example, current 512 of total 2048 gives 25.0, shown as "已完成25%". The
					// "##" pattern rounds to a whole number, and a value above 100, such as
					// Infinity from a zero total, is capped at 100.
					double size = (current * 1.0 / total) * 100.0;
					if (size > 100.0) {
						size = 100.0;
					}
					DecimalFormat decimalFormat = new DecimalFormat("##");// 这里也可以设置数据格式类型"0.00
					String P = decimalFormat.format(size);
					percent_tv.setText("已完成" + P + "%");

				}
			});
		}else {
			ImageLoader.getInstance().displayImage(imageUrl,mImageView, options, new ImageLoadingListener(){

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loading_progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					// Only this path sets mBitmap; downImg's JPEG branch needs it.
					mBitmap = loadedImage;

					loading_progressbar.setVisibility(View.GONE);
					percent_tv.setVisibility(View.GONE);
					mImageView.setImageBitmap(loadedImage);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading_progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading_progressbar.setVisibility(View.VISIBLE);
				}
			}, new ImageLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					double size = (current*1.0 / total) * 100.0;
					if(size > 100.0) {
						size = 100.0;
					}
					DecimalFormat decimalFormat = new DecimalFormat("##");//这里也可以设置数据格式类型"0.00
					String P = decimalFormat.format(size);
					percent_tv.setText("已完成" + P + "%");
				}
			});

		}


	}



	/**
	 * 下载此图片并保存到本地，然后通知图库更新
	 */
	public void downImg(){
		// The branch follows the type in the address, not the loader that displayed the image, so
		// a GIF shown through the samsung path is still saved through saveToDisk.
		if(imageType().equals(".gif")) {

			// The file name is the last path segment with the query markers removed:
			// "img/abc?type=.gif&from=remote" gives "abc", saved as "abc.gif". The bytes are
			// fetched again from the address the picture was shown from (a local file as file://).
			String[] picArr = picUrl.replaceAll("(?i)\\?type=\\.gif","").replaceAll("(?i)&from=[a-z]*","").split("/");
			String path = AttLocalPath.localImgDownPath  + picArr[picArr.length - 1] + ".gif";

			// The outcome of saveToDisk alone decides which message is shown.
			if(GifImageLoader.getInstance().saveToDisk(imageUrl, path)) {

				setToSysPics(path,picArr);

				Toast.makeText(getActivity(), "文件已保存在"+ path, Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			}

		}else if(mBitmap != null){

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The image is re-encoded as JPEG at quality 100 whatever its source format was.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //100表示最高质量

			// For example, "img/b.png?type=.png&from=remote" strips to "img/b.png" and is saved as
			// "b.png.jpg".
			String[] picArr = picUrl.replaceAll("(?i)\\?type=\\.[a-z]*","").replaceAll("(?i)&from=[a-z]*","").split("/");
			String filePath = AttLocalPath.localImgDownPath  + picArr[picArr.length - 1] + ".jpg";
			File file = new File(filePath);


			try {
				FileOutputStream fos = new FileOutputStream(file);
				baos.writeTo(fos);
				fos.flush();
				fos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
				// Returning here skips MediaStore registration when the write fails.
				return;
			}



			setToSysPics(filePath,picArr);

			Toast.makeText(getActivity(), "文件已保存在"+ filePath, Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Publishes a saved file to the gallery in three ways: a MediaStore copy, a scan broadcast and
	 * a direct MediaScannerConnection scan.
	 */
	private void setToSysPics(String filePath, String[] picArr){
		try {
			// The title always ends in ".jpg", even for a saved GIF. A FileNotFoundException is
			// only printed, and scanning still goes ahead.
			MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), filePath, picArr[picArr.length - 1] + ".jpg", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

		// Null MIME types and a null callback let the scanner infer the type and run without
		// reporting back.
		MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);

	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void stopLoadImage() {
		if (mImageView != null) {
		}
	}


}
