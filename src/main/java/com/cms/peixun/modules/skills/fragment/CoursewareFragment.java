/*
 * Lists a course's attachments and opens a tapped one by kind, where the kind comes from its file
 * extension. Audio and unrecognised kinds are downloaded and handed to FileUtils.open. Images open
 * in a gallery of the list's png and jpeg attachments, and video only shows a toast. The host
 * supplies attachments through setList, which refills the adapter and toggles the no-result text.
 * The click handler reads the same list field by row position.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.modules.skills.adapter.coursedetail.CoursewareAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程 课件界面
 *
 */
public class CoursewareFragment extends Fragment {
    View view;
    int iUserId;
    NoScrollListView listview;
    /**
     * The adapter is built on this list in initView. setList replaces the reference, and the click
     * handler indexes into it by row position.
     */
    List<AttachmentEntityNew> list = new ArrayList<AttachmentEntityNew>();
    CoursewareAdapter adapter;
    TextView tv_noreuslt;
    /**
     * Server root from Constants, prefixed to every download and picture URL.
     */
    String httpBase;
    Util util = new Util();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_courseware, container, false);
        initView();
        return view;
    }

    private void initView() {
        httpBase = Constants.getHttpBase(getActivity());
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new CoursewareAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AttachmentEntityNew aen = list.get(i);
                String type = Util.getAttachmentType(aen.AttachmentFileExt);//通过文件后缀名，获取获取type（audio,image,等）
                LogUtil.d("------", aen.toString());
                //直接进行相应文件播放
                if (type.equals("audio")) {
                    // Audio is downloaded and opened as a file, like unrecognised kinds, not
                    // streamed.
                    downFile(httpBase + "/Attachment/DownloadFile/" + aen.AttachmentFileId);
                } else if (type.equals("image")) {
                    ArrayList<String> allPhotoUrls = new ArrayList<String>();
                    int pic_position = 0;
                    // The gallery holds png and jpeg attachments plus the tapped image. pic_position
                    // is the tapped item's index among those, not in the full list. For
                    // [doc, png, jpeg] with item 2 tapped, pic_position is 1.
                    for (int j = 0; j < list.size(); j++) {
                        AttachmentEntityNew aenc = list.get(j);
                        // Other entries are matched by content type, while the tapped item's kind
                        // came from its file extension, so j == i admits it explicitly.
                        if (j == i || aenc.AttachmentContentType.equals("image/png") || aenc.AttachmentContentType.equals("image/jpeg")) {
                            // The tapped image is always included, so the gallery opens on it.
                            if (j == i)
                                pic_position = allPhotoUrls.size();
                            // Gallery entries use the picture path, not the file download path
                            // used for other kinds.
                            String filePath = httpBase + "/attachment/downloadpic/" + aenc.AttachmentFileId;
                            allPhotoUrls.add(filePath);
                        }
                    }
                    Intent allshowphoto_intent = new Intent(getActivity(), MySpaceImageDetailActivity.class);
                    allshowphoto_intent.putExtra("pic_position", pic_position);
                    // The gallery receives the URL list and opens at pic_position.
                    allshowphoto_intent.putExtra("pic_list", allPhotoUrls);
                    startActivity(allshowphoto_intent);
                } else if (type.equals("video")) {
                    Toast.makeText(getActivity(), "PlayVideoActivity 暂未实现", Toast.LENGTH_SHORT).show();
                } else {
                    downFile(httpBase + "/Attachment/DownloadFile/" + aen.AttachmentFileId);
                }
            }
        });
    }
    private void downFile(String url) {
        // POSTs with an empty tag and no parameters, and the callback receives the downloaded
        // file. Only success is handled, so a failed download shows nothing here.
        OkGo.<File>post(url)
                .tag("")
                .params(new HashMap<String, String>())
                .execute(new FileCallback() {
                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();  //获取下载的文件
                        Log.i("", file.getAbsolutePath());
                        FileUtils.open(getActivity(), file);
                    }
                });
    }
    /**
     * 设置内容
     *
     * @param list1
     */
    public void setList(List<AttachmentEntityNew> list1) {
        // Before the view exists, the list is only stored, and initView later builds the adapter
        // on it. Afterwards the existing adapter is emptied and refilled.
        this.list = list1;
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(list1);
            adapter.notifyDataSetChanged();
        }
        // A null or empty list shows the no-result text; any entry hides it.
        if (list == null || list.size() == 0) {
            tv_noreuslt.setVisibility(View.VISIBLE);
        } else {
            tv_noreuslt.setVisibility(View.GONE);
        }
    }

    /**
     * 创建fragment方法
     *
     * @param iUserId
     * @return the fragment
     */
    public static CoursewareFragment newInstance(int iUserId) {
        CoursewareFragment pageFragment = new CoursewareFragment();
        // Stored as a plain field, not in the arguments.
        pageFragment.iUserId = iUserId;
        return pageFragment;
    }
}
