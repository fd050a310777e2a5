/*
 * Stores download task records for songs through a DAO session from DaoManager, which the
 * constructor initialises with the application context. addTask builds a record from a SongInfo
 * and upserts it under a download id derived from its url and path. addDownloadedDb inserts a
 * record that is already built. isDownloadedFile and removeDownloadedTasks find and delete records
 * by their exact url, and closeTasks closes the manager's connection.
 */
package com.ixsarex.yuanke.play.music.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.lzx.starrysky.SongInfo;
import com.ixsarex.yuanke.YKApplication;
import com.ixsarex.yuanke.db.gen.TasksManagerModelDao;
import com.ixsarex.yuanke.utils.FileUtils;
import com.ixsarex.yuanke.utils.LogUtils;

import java.util.List;

public class TasksManagerDBController {

    private DaoManager mManager;
    public TasksManagerDBController() {
        mManager = DaoManager.getInstance();
        // init is called on every construction, each time with the application context rather than
        // a caller's context.
        mManager.init(YKApplication.Companion.get());
    }

    List<TasksManagerModel> getAllTasks() {
        mManager.getDaoSession().queryBuilder(TasksManagerModel.class);
        return null;
    }

    public List<TasksManagerModel> getDownloadedTasks() {
        // Returns every stored record, with no filter on type or state.
        return mManager.getDaoSession().queryBuilder(TasksManagerModel.class).list();
    }

    TasksManagerModel addTask(SongInfo songInfo) {
        if (null==songInfo) return null;
        String url = songInfo.getSongUrl();
        String path = songInfo.getSongPath();
        // Url and path both feed the id, so a song that lacks either one is not recorded and null
        // is returned.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        // The id comes from url and path together, so the same url saved to another path gets a
        // separate id. insertOrReplace below then overwrites any record that already has this id.
        final int id = FileDownloadUtils.generateId(url, path);
        TasksManagerModel model = new TasksManagerModel();
        model.setId(id);
        model.setName(songInfo.getSongName());
        model.setSuffix(FileUtils.getFileExtension(url));
        // The stored name keeps its leading slash: a url ending in /a/b.mp3 stores /b.mp3. A url
        // with no slash gives lastIndexOf -1, and substring(-1) throws.
        model.setFileName(url.substring(url.lastIndexOf("/")));
        model.setUrl(url);
        model.setPath(path);
        // Type 2 is stored as the string "2"; every other SongInfo type, including 0, is stored as
        // "1".
        if (songInfo.getType()==2) {
            model.setType("2");
        } else {
            model.setType("1");
        }
        model.setLessid(songInfo.getSongId());
        model.setCourseId(songInfo.getAlbumId());
        model.setCourseStr(songInfo.getCourseStr());
        long result = mManager.getDaoSession().getTasksManagerModelDao().insertOrReplace(model);
        // A result of -1 counts as failure, and then null is returned, just as for missing input.
        final boolean insertOrReplaceSuccess = result != -1;
        LogUtils.i("insert TasksManagerModel :" + insertOrReplaceSuccess + "-->" + insertOrReplaceSuccess);
        if (insertOrReplaceSuccess) return model;
        return null;
    }

    public TasksManagerModel isDownloadedFile(String url) {
        // A null result means no record has exactly this url.
        return mManager.getDaoSession().queryBuilder(TasksManagerModel.class).where(TasksManagerModelDao.Properties.Url.eq(url)).unique();
    }


    boolean addDownloadedDb(TasksManagerModel model) {
        // This is a plain insert, unlike addTask's insertOrReplace, so a model whose id already
        // exists is not replaced here.
        long result = mManager.getDaoSession().getTasksManagerModelDao().insert(model);
        final boolean insertOrReplaceSuccess = result != -1;
        LogUtils.e("insert TasksManagerModel :" + insertOrReplaceSuccess + "-->" + model.toString());
        return insertOrReplaceSuccess;

    }

    boolean removeTasks(String url) {
        return false;
    }


    public boolean removeDownloadedTasks(String url) {
        boolean result;
        try {
            // Deletes every record with this url without detaching entities that are already
            // loaded. Any exception is turned into a false return.
            mManager.getDaoSession().queryBuilder(TasksManagerModel.class).where(TasksManagerModelDao.Properties.Url.eq(url)).buildDelete().executeDeleteWithoutDetachingEntities();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void closeTasks() {
        mManager.closeConnection();
    }
}
