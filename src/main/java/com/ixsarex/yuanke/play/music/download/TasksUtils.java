/*
 * Starts a background download of a song's url into the app's external download directory. The
 * file is named by the lower-case MD5 hex of the url. The path is recorded on the SongInfo, and
 * TaskFileDownloadListener receives the download callbacks.
 */
package com.ixsarex.yuanke.play.music.download;

import android.content.Context;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.utils.MD5;
import com.ixsarex.yuanke.utils.FileUtils;
import com.ixsarex.yuanke.utils.LogUtils;

import java.io.File;

public class TasksUtils {

    public static void start(Context mContext,SongInfo songInfo) {
        String taskName = null;
        if (null==songInfo) {
            ToastUtils.show("文件下载失败，请检查文件");
            return;
        }
        String url = songInfo.getSongUrl();
        // Naming the file by the url hash gives the same song the same file name on every start.
        taskName = MD5.hexdigest(url).toLowerCase();
        LogUtils.d("文件名$fileName"+taskName);
        if (TextUtils.isEmpty(taskName)) {
            ToastUtils.show("文件下载失败，请检查文件");
            return;
        }
        File file = new File(FileUtils.getExternalDownloadDir(mContext), taskName);
        // A leftover file with that name is removed before the new download writes there.
        if (FileUtils.isFileExists(file)) {
            file.delete();
        }
        LogUtils.d("文件名$filePath"+file.getAbsolutePath());
        // The path is set before start so that the listener, which holds this same SongInfo, sees
        // where the file goes.
        songInfo.setSongPath(file.getAbsolutePath());
        FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath())
                .setCallbackProgressTimes(500) //间隔
                .setListener(new TaskFileDownloadListener(songInfo))
                .start();
    }
}
