package com.cms.peixun.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.UniversalImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base list adapter for items of type T whose views carry a holder of type H in their tag.
 * Subclasses build a view in getView(int) or getView(int, ViewGroup), and bind it in fillView.
 */
public abstract class BaseAdapter2<T, H> extends android.widget.BaseAdapter {
	protected boolean isFadeIn = false;

	public boolean isFadeIn() {
		return isFadeIn;
	}

	public void setFadeIn(boolean isFadeIn) {
		this.isFadeIn = isFadeIn;
	}

	private Drawable defaultAvatorMan = null, defaultAvatorWoman = null;
	private Drawable defaultNull;

	/**
	 * Must run before getHead, which returns null until these drawables are loaded.
	 */
	public void initHead() {
		this.defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
		this.defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
		defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
	}

	/** The Constant ANIM_START_OFFSET. */
	private static final int ANIM_START_OFFSET = 30;

	private long mLastAnimTime = 0;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<T> mList;
	protected List<Integer> mAnims;
	private Animation.AnimationListener mOnAnimation;
	protected ImageLoader imageLoader;
	/** The options. */
	protected DisplayImageOptions options;

	/**
	 * Creates a new instance of BaseAdapter. Add the specified list of objects
	 * into the adapter's collection.
	 * 
	 * @param context
	 *            The context.
	 * @param list
	 *            The list of objects to add.
	 */
	public BaseAdapter2(Context context, List<T> list) {
		// With a null context every field stays null, so any later call on the adapter throws.
		if (context == null)
			return;

		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is copied, so later changes to it do not show here. A null list throws
		// NullPointerException.
		mList = new ArrayList<T>(list);
		mAnims = new ArrayList<Integer>();
		mOnAnimation = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// Each finished fade pulls the stagger back by one step, so later rows wait less.
				mLastAnimTime -= ANIM_START_OFFSET;
			}

		};
		init();

	}

	/**
	 * Creates a new instance of BaseAdapter with an empty list of object.
	 * 
	 * @param context
	 *            The context.
	 */
	public BaseAdapter2(Context context) {
		this(context, new ArrayList<T>());
		init();

	}

	private void init() {
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// An IllegalStateException whose message mentions "registered" is swallowed. Any other one
		// is rethrown.
		try {
			super.registerDataSetObserver(observer);
		} catch (IllegalStateException e) {
			if (!e.getMessage().contains("registered")) // Ignore
				throw e;
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		try {
			super.unregisterDataSetObserver(observer);
		} catch (IllegalStateException e) {
			if (!e.getMessage().contains("registered")) // Ignore
				throw e;
		}
	}

	protected Drawable getClientIcon(int max_client_type) {
		return Util.getClientIcon(mContext, max_client_type);
	}

	/**
	 * Notify the adapter that the current objects have changed. This must be
	 * called on the UI thread.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Restarts the fade stagger so the next batch of new rows begins with no built-up delay.
		mLastAnimTime = 0;
		super.notifyDataSetChanged();
	}

	/**
	 * Also clears the fade history, so every row fades in again. It does not notify observers.
	 * Passing the list returned by getList() leaves the adapter empty, since clear runs before
	 * addAll.
	 */
	public void setList(List<T> mList) {
		clear();
		addAll(mList);

	}

	/**
	 * Gets the list of objects associated to the adapter.
	 * 
	 * @return The current list of objects in the adapter.
	 */
	public List<T> getList() {
		// This is the live backing list. Changes made through it bypass the fade history and
		// notify nothing.
		return mList;
	}

	/**
	 * Returns whether this adapter contains the specified object.
	 * 
	 * @param object
	 *            The object to check.
	 * @return True if the object is in the adapter, false otherwise.
	 */
	public boolean contains(T object) {
		return mList.contains(object);
	}

	/**
	 * Returns the number of objects in the adapter.
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Gets the object at the specified position.
	 * 
	 * @param position
	 *            The position to retrieve the object from.
	 */
	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Gets the item id of the object at the specified position.
	 * 
	 * @param position
	 *            The position to get the id of.
	 * @return The position itself.
	 */
	@Override
	public long getItemId(int position) {
		// Ids follow positions, so an item's id changes when rows before it are inserted or
		// removed.
		return position;
	}

	/**
	 * Gets the view for the object at the specified position. This is where
	 * objects should be inflated from and return a new view. The returned view
	 * is then auto-filled with data using your fillView() code.
	 * 
	 * @param position
	 *            The position in the list of objects to get the view for.
	 */
	protected abstract View getView(int position);

	/**
	 * This is where you need to map your object to the view. Use the H taken
	 * from the view's tag rather than the view reference.
	 * 
	 * @param holder
	 *            The view holder of the object.
	 * @param item
	 *            The object at the specified position.
	 * @param position
	 *            The position of the object.
	 */
	protected abstract void fillView(H holder, T item, int position);

	/**
	 * Optional hook for creating the view with its parent. Returning null
	 * falls back to getView(int).
	 * 
	 * @param position
	 *            The position of the object.
	 * @return The view, or null by default.
	 */
	protected View getView(int position, ViewGroup parent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		// convertView is never reused; every call builds a fresh view.
		View view = getView(position, parent);
		if (view == null)
			view = getView(position);

		// The view must carry its holder as its tag, or fillView receives null.
		final H hold = (H) view.getTag();
		final T data = getItem(position);
		fillView(hold, data, position);
		if (isFadeIn) {
			// A position fades in only once until clear or remove drops it from mAnims. Each new
			// one starts 30 ms after the last: three new rows get offsets 30, 60 and 90.
			if (!mAnims.contains(position)) {
				// Finished animations can drive the time below zero after a reset, so it is
				// clamped first.
				if (mLastAnimTime < 0)
					mLastAnimTime = 0;
				mAnims.add(position);
				final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_zoom_out);
				mLastAnimTime += ANIM_START_OFFSET;
				anim.setStartOffset(mLastAnimTime);
				anim.setAnimationListener(mOnAnimation);
				view.startAnimation(anim);
			}
		}
		return view;
	}

	/**
	 * Add the specified collection of objects to the end of the adapter.
	 * 
	 * @param newList
	 *            The collection to add.
	 */
	public void addAll(Collection<? extends T> newList) {
		mList.addAll(newList);
	}

	/**
	 * Add the specified object at the end of the adapter.
	 * 
	 * @param object
	 *            The object to add.
	 */
	public void add(T object) {
		mList.add(object);
	}

	/**
	 * Remove all elements from the adapter.
	 */
	public void clear() {
		mList.clear();
		mAnims.clear();
	}

	/**
	 * Removes the object at the given position. Try to avoid using this often
	 * since its performance is O(n) per remove.
	 * 
	 * @param position
	 *            The item number to remove.
	 */
	public void remove(int position) {
		mList.remove(position);
		// The cast makes this remove the stored position value, not the element at that index.
		// Later positions keep their old marks.
		mAnims.remove((Integer) position);

	}

	public void removeAll(List<T> msgSubLists) {
		mList.removeAll(msgSubLists);

	}

	public void remove(T list) {
		mList.remove(list);

	}

	/**
	 * Puts data before the element at index. For [a, b, c] and index 1, the tail [b, c] is lifted
	 * off, x appended, then the tail re-added: [a, x, b, c]. An index at or past the size just
	 * appends.
	 */
	public void insert(T data, int index) {
		if (mList.size() > index) {
			// copy the tail, since a subList view is invalidated once the tail is cleared
			final List<T> sub = new ArrayList<T>(mList.subList(index, mList.size()));
			mList.subList(index, mList.size()).clear();
			add(data);
			mList.addAll(sub);
		} else {
			add(data);

		}

	}

	/**
	 * 2 selects the female default, 1 the male default, and any other value the neutral one.
	 */
	protected Drawable getHead(int sex) {
		if (sex == 2) {
			return defaultAvatorWoman;
		} else if (sex == 1) {
			return defaultAvatorMan;
		} else {
			return defaultNull;
		}
	}

	protected void loadUserImageHeader2(String head_thumb, final ImageView iv_head, int sex) {
		int defResId = getHeadResId(sex);
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		UniversalImageLoader.init(mContext);
		// head_thumb is an attachment id appended after the download path.
		String headUrl = Constants.getHttpBase(mContext) + "/Attachment/DownloadFile/" + head_thumb;
		imageLoader.displayImage(headUrl, iv_head, optionss);
	}

	protected void loadImage(String head_thumb, final ImageView iv_head, int defResId) {
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		UniversalImageLoader.init(mContext);
		// head_thumb is appended directly to the base, so it must carry its own leading path.
		String headUrl = Constants.getHttpBase(mContext) + head_thumb;
		imageLoader.displayImage(headUrl, iv_head, optionss);
	}

	protected void loadImage2(String head_thumb, final ImageView iv_head, int defResId) {
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		UniversalImageLoader.init(mContext);
		// head_thumb must already be a complete URL.
		String headUrl = head_thumb;
		imageLoader.displayImage(headUrl, iv_head, optionss);
	}

	protected int getHeadResId(int sex) {
		int defResId = sex == 2 ? R.mipmap.sex_woman_default : sex == 1 ? R.mipmap.sex_man_default : R.mipmap.sex_null;
		return defResId;
	}

	/**
	 * 加载头像
	 * 
	 * @param head_thumb
	 *            头像地址
	 * @param iv_head
	 *            head
	 * @param sex
	 *            性别
	 */
	protected void loadUserImageHeader(String head_thumb, final ImageView iv_head, int sex) {
		int defResId = getHeadResId(sex);
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		UniversalImageLoader.init(mContext);
		String headUrl = Constants.getHttpBase(mContext) + head_thumb;
		// An empty thumbnail always shows the neutral avatar, whatever the sex, and no request is
		// made.
		if (TextUtils.isEmpty(head_thumb)) {
			iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_null));
		} else {

			imageLoader.displayImage(headUrl, iv_head, optionss, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the placeholder is chosen by sex, the same way getHead and
					// getHeadResId choose.
					if (sex == 2) {
						iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_woman_default));
					} else if (sex == 1) {
						iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_man_default));
					} else {
						iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_null));
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					iv_head.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

	}

	protected void loadUserImageHeader4(String head_thumb, final ImageView iv_head, int sex) {
		int defResId = getHeadResId(sex);
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		UniversalImageLoader.init(mContext);
		// Requests the ".130.png" variant: thumbnail "abc" becomes base + "abc.130.png".
		String headUrl = Constants.getHttpBase(mContext) + head_thumb + ".130.png";

		imageLoader.displayImage(headUrl, iv_head, optionss, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (sex == 2) {
					iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_woman_default));
				} else if (sex == 1) {
					iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_man_default));
				} else {
					iv_head.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_null));
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				iv_head.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}

	/**
	 * 加载头像
	 * 
	 * @param head_thumb
	 *            头像地址
	 * @param iv_head
	 *            head
	 * @param sex
	 *            性别
	 */
	protected void loadUserImageHeader3(String head_thumb, final ImageView iv_head, int sex) {
		int defResId = getHeadResId(sex);
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		UniversalImageLoader.init(mContext);
		String headUrl = Constants.getHttpBase(mContext) + head_thumb;
		imageLoader.displayImage(headUrl, iv_head, optionss);
	}

	/**
	 * 加载头像
	 * 
	 * @param head_thumb
	 *            头像地址
	 * @param iv_head
	 *            head
	 * @param sex
	 *            性别
	 * @param online
	 *            在线状态
	 */
	protected void loadUserImageHeader(String head_thumb, final ImageView iv_head, int sex, final boolean online) {
		int defResId = getHeadResId(sex);
		DisplayImageOptions optionss = new DisplayImageOptions.Builder().showImageForEmptyUri(defResId)
				.showImageOnFail(defResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		String headUrl = Constants.getHttpBase(mContext) + head_thumb;
		
		imageLoader.displayImage(headUrl, iv_head, optionss, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// Offline users are redrawn in grayscale. Online users keep the image as the
				// loader set it.
				if (!online && bitmap != null) {

					BitmapDrawable bg = new BitmapDrawable(bitmap);
					Drawable d = Util.convertoGrayImage(bg);
					iv_head.setImageDrawable(d);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});
	}

}
