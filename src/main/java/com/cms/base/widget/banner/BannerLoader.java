/*
 * Adapts the banner widget's image-loader callback so each banner item, a course list model, has
 * its image URL built from the HTTP base plus its ImgUrl and loaded into the view by Universal
 * Image Loader; any failure, such as an item of another type, is printed and leaves the view
 * unchanged.
 */
package com.cms.base.widget.banner;

import android.content.Context;
import android.widget.ImageView;

import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.youth.banner.loader.ImageLoader;

public class BannerLoader extends ImageLoader {
    @Override
    public void displayImage(Context context,Object path, ImageView imageView){
        try {
            CouresListModel advertising = (CouresListModel) path;
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + advertising.ImgUrl, imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
