/*
 * Delivers attachment transfer callbacks on a Handler thread. Each message carries a
 * BaseAttachmentHandlerResult in obj, and its what selects onPostExecute for a finished transfer
 * or onProgressUpdate for progress. Progress becomes a whole-number percent, computed from a
 * transferred/total pair and written into the tip text, which subclasses show through
 * updateItemProgress.
 */
package com.cms.peixun.attachment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;

public class AttachmentHandler extends Handler{
    public static final int MESSAGE_POST_RESULT = 1;
    public static final int MESSAGE_POST_PROGRESS = 2;
    public static final int MESSAGE_CLEAR = 3;

    public AttachmentHandler(){
    }

    public AttachmentHandler(Looper looper){
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // RESULT and PROGRESS messages must carry a non-null result. A CLEAR message may leave obj
        // empty, since it uses only arg1, the what code of the pending messages to drop.
        BaseAttachmentHandlerResult result = (BaseAttachmentHandlerResult) msg.obj;
        switch (msg.what) {
            case MESSAGE_POST_RESULT:
                result.onPostExecute();
                break;
            case MESSAGE_POST_PROGRESS:
                result.onProgressUpdate();
                break;
            case MESSAGE_CLEAR:
                removeMessages(msg.arg1);
                break;
        }
    }

    public static synchronized void sendMsg(int what, BaseAttachmentHandlerResult result){
    }

    public static abstract class BaseAttachmentHandlerResult {
        protected long[] data;
        protected String tip;
        protected String[] result;	//返回结果的存放
        protected int position;
        protected Object object;
        /**
         * One constructor records a list position and leaves object null; the other records an
         * Attachment and leaves position at 0. In both, data is read as {transferred, total}.
         */
        protected BaseAttachmentHandlerResult(int position, String tip, long... data){
            this.position = position;
            this.tip = tip;
            this.data = data;
        }

        protected BaseAttachmentHandlerResult(Attachment attachment, String tip, long... data){
            this.object = attachment;
            this.tip = tip;
            this.data = data;
        }

        protected abstract void onPreExecute(); //执行之前

        protected abstract void onPostExecute(); //执行之后

        protected View updateItemProgress(int updatePosition, String tip){
            return null;
        }


        protected void onProgressUpdate(){
            String progress = getCaculateProgress();
            // tip must be non-null, and each @s marker in it is replaced by the percent, e.g. a
            // tip of @s% with progress 25 becomes 25%.
            updateItemProgress(position, tip.replaceAll("@s", progress));
        }

        //获取传递后的百分比
        private String getCaculateProgress(){
            String result = "0.0";
            try {
                if(data != null && data.length > 1){
                    // Division is in float: {512, 2048} gives 25.0, which pattern # formats as 25.
                    // A zero total with a nonzero count gives infinity, which is capped to 100.
                    // Fewer than two values, or a zero ratio, keep the text 0.0.
                    float value = 1.0f * data[0] / data[1] * 100;
                    if(value != 0){
                        if(value >= 100){
                            value = 100.0f;
                        }
                        DecimalFormat df = new DecimalFormat("#");
                        result = df.format(value);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onCancel(){

        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public long[] getData() {
            return data;
        }

        public void setData(long[] data) {
            this.data = data;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String[] getResult() {
            return result;
        }

        public void setResult(String[] result) {
            this.result = result;
        }
    }
}
