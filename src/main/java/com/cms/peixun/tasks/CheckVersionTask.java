/*
 * Checks the server for a newer app build in the background and reports the outcome to a listener
 * on the UI thread. doInBackground fetches a pipe-separated version record from the saved host and
 * port and fills the version code, forced-update flag, download URL and MD5 fields. When the
 * remote code beats the local one, it also fetches the update log and caches it. onPostExecute
 * then passes those fields to the listener, so the listener sees whatever was parsed even when the
 * check fails partway. The listener must be set before execute, since onPreExecute reads it.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {
    private OnCheckVersionListener onCheckVersionListener;
    private int remoteVersionCode;
    private String downloadUrl;
    private String updateinfo;
    private String md5;
    /**
     * Stays 0 when the record has no second field.
     */
    private int forcedUpdate = 0;
    private Context mContext;
    private VersionUpdateInfoCache infoCache;
    public interface OnCheckVersionListener {
        void onCheckPre();

        void onCheckFinish(boolean isSuccess, int isForcedUpdate, int remoteVersionCode,  String updateinfo, String downloadUrl);
    }

    public OnCheckVersionListener getOnCheckVersionListener() {
        return onCheckVersionListener;
    }

    public CheckVersionTask setOnCheckVersionListener(OnCheckVersionListener onCheckVersionListener) {
        this.onCheckVersionListener = onCheckVersionListener;
        return this;
    }

    public CheckVersionTask(Context context) {
        this.mContext = context;
        infoCache = new VersionUpdateInfoCache(context);
    }

    @Override
    protected void onPreExecute() {
        if (onCheckVersionListener != null) {
            onCheckVersionListener.onCheckPre();
        }
        super.onPreExecute();
    }

    /**
     * Returns true only when the remote code is strictly greater than the local one and no
     * exception occurred; an equal or lower code gives false.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean res = false;
        try {
            String url = String.format("http://%s:%s/custom/checkandroidversion?usefor=32",
                    SharedPreferencesUtils.getInstance(mContext).getParam("HOST", ""),
                    SharedPreferencesUtils.getInstance(mContext).getParam("HTTP_PORT", "")
            );
           Log.i("CheckVersionTask url: ", url);
            String remoteVersion = getRemoteVersionCode(url);
            if (remoteVersion != null && remoteVersion.length() > 0) {
                // Example: "5|1|url|abc" yields code 5, forced flag 1, download URL "url" and md5
                // "abc". Missing trailing fields leave their earlier values, and a non-numeric
                // first or second field throws and ends the check with false.
                String[] items = remoteVersion.split("\\|");
                remoteVersionCode = Integer.parseInt(items[0]);
                if(items.length>1){
                    forcedUpdate = Integer.parseInt(items[1]);
                }
                if(items.length>2){
                    downloadUrl = items[2];
                }
                if(items.length>3){
                    md5 = items[3];
                }
                int localVersionCode = Util.getAppVersionCode(mContext);
                if (remoteVersionCode > localVersionCode) {
                    Random r = new Random();
                    // A random int and Util.getRandom() both go into the query, so the log URL
                    // differs on each request.
                    int rnd = r.nextInt();
                        url = String.format("http://%s:%s/down/UpdateLogAndroid_32.txt?rnd="+ Util.getRandom()+"&usefor=32&" + rnd,
                                SharedPreferencesUtils.getInstance(mContext).getParam("HOST", ""),
                                SharedPreferencesUtils.getInstance(mContext).getParam("HTTP_PORT", "")
                        );
                    updateinfo = loadUpdataInfo(url);
                    // loadUpdataInfo returns an empty string on failure, so the cache may store an
                    // empty log while the result is still true.
                    infoCache.put(updateinfo);
                    res = true;
                }
            }
        } catch (final Exception ex) {
            // Fields set before the exception are kept and still reach the listener.
            ex.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (onCheckVersionListener != null) {
            // Runs on the UI thread, after doInBackground has filled the fields.
            onCheckVersionListener.onCheckFinish(result, forcedUpdate, remoteVersionCode,   updateinfo, downloadUrl);
        }
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Returns the body with all lines joined without separators. On a non-200 status or any
     * exception it returns an empty string, never null. Connect timeout is 10 s and read timeout
     * is 20 s.
     */
    public String getRemoteVersionCode(String url) {
        URL infoUrl = null;
        StringBuffer inStream = new StringBuffer();
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader bufferedReader = null;
        try {
            disableConnectionReuseIfNecessary();
            infoUrl = new URL(url);
            connection = (HttpURLConnection) infoUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                is = connection.getInputStream();
                // Decodes with the platform default charset, unlike loadUpdataInfo, which forces
                // UTF-8.
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    inStream.append(line);
                }
                return inStream.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();

            }
        }
        return inStream.toString();
    }

    /**
     * Same request flow as getRemoteVersionCode, but keeps the line breaks: each line is followed
     * by a newline, so the text ends with one. Failure also yields an empty string.
     */
    public  String loadUpdataInfo(String url) {
        URL infoUrl = null;
        StringBuffer inStream = new StringBuffer();
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader bufferedReader = null;
        try {
            disableConnectionReuseIfNecessary();
            infoUrl = new URL(url);
            connection = (HttpURLConnection) infoUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                is = connection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    inStream.append(line);
                    inStream.append("\n");
                }
                return inStream.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();

            }
        }
        return inStream.toString();
    }


    public void disableConnectionReuseIfNecessary() {
        // Below API level 8 the http.keepAlive system property is switched off; it is a
        // process-wide property, so it applies beyond this task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
