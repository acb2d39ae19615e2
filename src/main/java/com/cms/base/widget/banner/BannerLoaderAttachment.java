/*
 * Banner image loader for attachment items: an attachment with the exact extension .mp3 gets a
 * fixed drawable, and any other attachment has a preview URL built from the HTTP base, its path,
 * id and extension, then loaded by Universal Image Loader.
 */
package com.cms.base.widget.banner;

import android.content.Context;
import android.widget.ImageView;

import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.youth.banner.loader.ImageLoader;

public class BannerLoaderAttachment extends ImageLoader {
    @Override
    public void displayImage(Context context,Object path, ImageView imageView){
        try {
            AttachmentEntityNew advertising = (AttachmentEntityNew) path;
            if(advertising.AttachmentFileExt.equals(".mp3")){
                // audio attachments show a bundled placeholder image
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://2131689503", imageView);
            }else{
                // The preview name keeps the attachment's own extension and appends .png, so path
                // /f/, id 12 and extension .jpg request the HTTP base followed by /f/12.jpg.png.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + advertising.AttachmentPath+advertising.AttachmentFileId+advertising.AttachmentFileExt+".png", imageView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
