/*
 * Downloads an APK from a given URL into a fixed file in the app's APK directory on a background
 * thread. Each chunk of up to 8 KB that is written publishes bytes-so-far and the total length.
 * onProgressUpdate turns that pair into a whole-number percent string for the listener.
 * onPostExecute hands the listener the saved file, or null along with a short failure toast.
 * getSavePath builds the same path that doInBackground writes to, so callers can find the file.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.cms.common.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

public class DownloadNewVersionTask extends AsyncTask<Void, Integer, File> {
    private OnDownloadNewVersionListener onDownloadNewVersionListener;
    private Context mContext;
    private int remoteVersionCode;
    private final NumberFormat numFormat;
    private String downloadUrl;

    public OnDownloadNewVersionListener getOnDownloadNewVersionListener() {
        return onDownloadNewVersionListener;
    }

    public void setOnDownloadNewVersionListener(OnDownloadNewVersionListener onDownloadNewVersionListener) {
        this.onDownloadNewVersionListener = onDownloadNewVersionListener;
    }

    public static String getSavePath(final Context context) {
        FileUtil fileUtil = new FileUtil();
        return fileUtil.getApkDir(context) + File.separator + "wlxt.apk";
    }

    public DownloadNewVersionTask(Context context, int remoteVersionCode, String downloadUrl) {
        this.mContext = context;
        // Percent format with no decimals: 0.4567 becomes "46%".
        numFormat = NumberFormat.getPercentInstance();
        numFormat.setMaximumFractionDigits(0);
        numFormat.setMinimumFractionDigits(0);
        this.remoteVersionCode = remoteVersionCode;
        this.downloadUrl  = downloadUrl;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        if (result == null) {
            Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
        }
        if (onDownloadNewVersionListener != null) {
            // isSuccess is simply whether a file came back.
            onDownloadNewVersionListener.onDownloadFinish(result != null, result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // When the server sends no length, getContentLength gives -1 and the ratio turns negative.
        String ratio = numFormat.format(Float.valueOf(progress[0]) / Float.valueOf(progress[1]));
        if (onDownloadNewVersionListener != null) {
            onDownloadNewVersionListener.onDownloading(ratio, progress[0], progress[1]);
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        // Shows 0% before the connection opens.
        publishProgress(0, 100);
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        byte data[];
        FileOutputStream out = null;
        int totalLength = 0;
        int fileLength = 0;
        try {
            // An empty URL returns null, which onPostExecute reports as a failure.
            if (TextUtils.isEmpty(downloadUrl)) {
                return null;
            }
            FileUtil fileUtil = new FileUtil();
            File saveFile = new File(fileUtil.getApkDir(mContext), "wlxt.apk");
            URL url_ = new URL(downloadUrl);
            conn = (HttpURLConnection) url_.openConnection();
            conn.setConnectTimeout(5000);
            fileLength = conn.getContentLength();
            in = new BufferedInputStream(conn.getInputStream());
            // Overwrites any earlier download at the same path.
            out = new FileOutputStream(saveFile);
            data = new byte[8192];
            int len;
            while ((len = in.read(data, 0, data.length)) != -1) {
                out.write(data, 0, len);
                totalLength += len;
                publishProgress(totalLength, fileLength);
            }
            // Reached only after the stream ends. A failure midway falls to the catch and returns
            // null, leaving the partly written file on disk.
            return saveFile;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Close errors are swallowed; the output is flushed before it is closed.
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
        return null;
    }

    /**
     * onDownloading receives the formatted ratio plus the raw byte count and total from
     * publishProgress.
     */
    public interface OnDownloadNewVersionListener {
        void onDownloadFinish(boolean isSuccess, File newAppFile);

        void onDownloading(String ratio, int totalLength, int fileLength);
    }
}
