/*
 * Generic list adapter that keeps its own copy of the items and splits row creation from binding:
 * getView(int) (or getView(int, ViewGroup)) builds a row whose tag is the holder H, and fillView
 * binds an item on every call. Rows can fade in with staggered start offsets, with mAnims
 * remembering which positions have already animated and mLastAnimTime carrying the running delay.
 * A set of helpers builds image-loader options and loads pictures from the server base URL,
 * falling back to a default avatar resource chosen from a sex code. List edits don't notify on
 * their own; callers must call notifyDataSetChanged afterwards.
 */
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T, H> extends android.widget.BaseAdapter {
    /**
     * Step in milliseconds added to each newly animated row's start offset.
     */
    private static final int ANIM_START_OFFSET = 30;

    protected Context mContext;

    protected List<T> mList;

    protected LayoutInflater mInflater;

    /**
     * Positions that have already run the fade-in, so a row animates only the first time it is
     * bound.
     */
    protected List<Integer> mAnims;

    protected boolean isFadeIn = false;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    /**
     * Running start offset for the next animation; raised by each started animation, lowered as
     * each ends, reset on notifyDataSetChanged.
     */
    private long mLastAnimTime = 0;

    public BaseAdapter(Context context, List<T> list) {
        super();
        // With a null context construction stops here, so the list, inflater, animation list and
        // listener stay null and init is not run.
        if (context == null) {
            return;
        }
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null list throws here.
        this.mList = new ArrayList<T>(list);
        this.mAnims = new ArrayList<Integer>();
        this.mOnAnimation = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // As each animation finishes the running offset drops by one step, so rows shown
                // later start sooner instead of waiting behind all earlier ones.
                mLastAnimTime -= ANIM_START_OFFSET;
            }
        };
        init();
    }

    /**
     * Must run before getHead, which otherwise returns null for every sex code.
     */
    public void initHead() {
        defaultAvatorMan = mContext.getResources().getDrawable(
                R.mipmap.sex_man_default);
        defaultAvatorWoman = mContext.getResources().getDrawable(
                R.mipmap.sex_woman_default);
        this.defaultNull = mContext.getResources().getDrawable(
                R.mipmap.sex_null);
    }

    public boolean isFadeIn() {
        return isFadeIn;
    }

    public void setFadeIn(boolean fadein) {
        isFadeIn = fadein;
    }

    public BaseAdapter(Context context) {
        this(context, new ArrayList<T>());
        // The chained constructor has already run init unless context was null; calling it again
        // only reassigns the same ImageLoader singleton.
        init();
    }

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    private void init() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // A duplicate registration is ignored by matching "registered" in the exception message;
        // any other IllegalStateException is thrown on.
        try {
            super.registerDataSetObserver(observer);
        } catch (IllegalStateException e) {
            // The observer cannot be registered twice
            if (!e.getMessage().contains("registered")) {
                throw e;
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            super.unregisterDataSetObserver(observer);
        } catch (IllegalStateException e) {
            // The observer cannot be unregistered if it hasn't been registered
            if (!e.getMessage().contains("registered")) {
                throw e;
            }
        }
    }

    protected Drawable getClientIcon(int ptype) {
        return Util.getClientIcon(mContext, ptype);
    }


    @Override
    public void notifyDataSetChanged() {
        // Restarts the stagger so the next batch of newly animated rows begins from one step of
        // delay.
        mLastAnimTime = 0;
        super.notifyDataSetChanged();
    }

    public void setList(List<T> list) {
        // clear also empties mAnims, so every row fades in again after a new list is set.
        clear();
        addAll(list);
    }

    public List<T> getList() {
        return mList;
    }

    public boolean contains(T t) {
        return mList.contains(t);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Subclasses may build the row with access to the parent; the default returns null,
            // and then the one-argument getView is used.
            view = this.getView(position, parent);
            if (view == null) {
                view = this.getView(position);
            }
        }

        // Unchecked cast: the row's tag must be the H holder that getView stored, or fillView
        // receives the wrong type.
        H holder = (H) view.getTag();

        fillView(holder, getItem(position), position);

        if (isFadeIn && !mAnims.contains(position)) {
            // The end listener can push the offset below zero when more animations end than have
            // started since the last reset; it is clamped back.
            if (this.mLastAnimTime < 0)
                this.mLastAnimTime = 0;

            this.mAnims.add(position);
            Animation anim = AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_in_zoom_out);
            // Each new row starts one step after the previous one: three fresh rows get offsets
            // 30, 60 and 90 ms.
            this.mLastAnimTime += ANIM_START_OFFSET;
            anim.setStartOffset(this.mLastAnimTime);
            anim.setAnimationListener(mOnAnimation);
            view.startAnimation(anim);
        }

        return view;
    }

    protected abstract void fillView(H holder, T info, int position);

    protected abstract View getView(final int position);

    protected View getView(final int position, final ViewGroup parent) {
        return null;
    }

    public void addAll(Collection<? extends T> c) {
        this.mList.addAll(c);
    }

    public void add(T t) {
        this.mList.add(t);
    }

    public void clear() {
        this.mList.clear();
        this.mAnims.clear();
    }

    public void remove(final int index) {
        this.mList.remove(index);
        // Integer.valueOf makes this remove the value, not the element at that index; positions of
        // later rows are not shifted in mAnims.
        this.mAnims.remove(Integer.valueOf(index));
    }

    public void removeAll(List<T> list) {
        // Neither this nor remove(T) touches mAnims.
        this.mList.removeAll(list);
    }

    public void remove(T t) {
        this.mList.remove(t);
    }

    public void insert(T t, int index) {
        // An index at or past the end appends: with 3 items, index 5 puts t at index 3; a negative
        // index throws from List.add.
        if (this.mList.size() > index)
            this.mList.add(index, t);
        else
            this.add(t);
    }

    /**
     * 根据性别返回默认头像
     *
     * @param sex 1代表男生，2代表女生，其他为未知
     */

    protected Drawable getHead(int sex) {
        // Returns the drawables loaded by initHead; codes other than 1 and 2 get the unknown
        // avatar.
        if (sex == 2) {
            return this.defaultAvatorWoman;
        } else if (sex == 1) {
            return this.defaultAvatorMan;
        } else {
            return defaultNull;
        }

    }

    private Drawable defaultNull;

    protected DisplayImageOptions getAvatarOption(int sex) {

        // Builds options with the sex-based default avatar for empty URI and failure, stores them
        // in the shared options field and returns them.
        final int resId = getHeadResId(sex);

        options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(resId)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(resId)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                .considerExifParams(false)
                        //设置成圆角图片  
                .displayer(new RoundedBitmapDisplayer(20))
                        //创建配置过得DisplayImageOption对象
                .build();
        return options;
    }

    protected void loadUserImageHeader2(String headUrl, final ImageView imageView, final int sex) {
        final int resId = getHeadResId(sex);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(resId)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(resId)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        UniversalImageLoader.init(mContext);
        String httpBase = Constants.getHttpBase(mContext);
        // The avatar is taken as a file id and fetched through the download endpoint on the server
        // base URL.
        String src = httpBase + "/Attachment/DownloadFile/" + headUrl;
        imageLoader.displayImage(src, imageView, options);
    }

    protected void loadImage(String path, ImageView imageView, final int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(resId)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(resId)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        UniversalImageLoader.init(mContext);
        String httpBase = Constants.getHttpBase(mContext);
        // path is appended directly to the server base URL.
        String src = httpBase + path;
        imageLoader.displayImage(src, imageView, options);

    }

    protected void loadImage2(String uri, ImageView imageView, final int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(resId)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(resId)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        UniversalImageLoader.init(mContext);
        // Unlike loadImage, the uri is used as given, with no base URL in front.
        imageLoader.displayImage(uri, imageView, options);

    }


    protected void loadUserImageHeader(String headUrl, final ImageView imageView, final int sex) {
        final int resId = getHeadResId(sex);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(resId)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(resId)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        UniversalImageLoader.init(mContext);
        String httpBase = Constants.getHttpBase(mContext);
        String src = httpBase + headUrl;
        // An empty avatar path sets the default avatar at once without any request.
        if (TextUtils.isEmpty(headUrl)) {

            imageView.setImageResource(resId);
        } else {
            imageLoader.displayImage(src, imageView, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    // On failure the default avatar is set explicitly, in addition to the
                    // showImageOnFail option.
                    imageView.setImageResource(resId);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    protected void loadUserImageHeader4(String headUrl, final ImageView imageView, final int sex) {
        final int resId = getHeadResId(sex);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(resId)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(resId)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        UniversalImageLoader.init(mContext);
        String httpBase = Constants.getHttpBase(mContext);
        // A fixed suffix is appended to the avatar path before loading; there is no empty-path
        // check here.
        String src = httpBase + headUrl + ".130.png";

        imageLoader.displayImage(src, imageView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setImageResource(resId);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    protected void loadUserImageHeader3(String headUrl, ImageView imageView, int sex) {
        int error = getHeadResId(sex);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(error)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(error)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        UniversalImageLoader.init(mContext);
        // Same default handling as the other loaders but with no listener, so the image loader
        // alone decides what is shown.
        imageLoader.displayImage(Constants.getHttpBase(mContext) + headUrl, imageView, options);

    }

    protected void loadUserImageHeader(String headUrl, final ImageView imageView, int sex, final boolean isOnLine) {
        int error = getHeadResId(sex);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(error)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(error)
                //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //创建配置过得DisplayImageOption对象
                .considerExifParams(false)
                .build();
        // This variant does not call UniversalImageLoader.init before displaying.
        String httpBase = Constants.getHttpBase(mContext);


        String src = httpBase + headUrl;

        imageLoader.displayImage(src, imageView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // 离线用户显示灰色头像
                if (!isOnLine && loadedImage != null) {
                    BitmapDrawable bd = new BitmapDrawable(loadedImage);
                    Drawable grayDw = Util.convertoGrayImage(bd);
                    imageView.setImageDrawable(grayDw);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    /**
     * Same sex codes as getHead, but the unknown case uses sex_null_2 rather than the sex_null
     * drawable.
     */
    protected int getHeadResId(int sex) {
        if (sex == 2) {
            return R.mipmap.sex_woman_default;

        } else if (sex == 1) {

            return R.mipmap.sex_man_default;
        } else {
            return R.mipmap.sex_null_2;
        }


    }


    /**
     * Set in the constructor and shared by every row animation to lower mLastAnimTime when one
     * ends.
     */
    private Animation.AnimationListener mOnAnimation;

}
