/*
 * Manages download tasks keyed by attachment id: it runs at most three DownloadThread workers at
 * once and saves each task's state through FileService. The public actions download, Stop, reStart
 * and Delete change a task's status string and then call loadDown. loadDown walks the task list
 * and, by status, starts, stops or queues threads, and drops tasks whose status is "0" or "4".
 * Worker threads report back through updateProgress, onDownloadFinish and onDownloadError, which
 * pass events to the context when it implements DownloadProgressListener. The finish and error
 * callbacks also free the thread slot before running loadDown again. files, filesMap and downlist
 * are shared state, changed only inside synchronized methods.
 */
package solvimex.http.download;

import android.content.Context;
import android.util.Log;

import solvimex.Ulit.UlitHelp;
import solvimex.bean.DownloadInfo;
import solvimex.main.MoaApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader
{
    private static final String TAG = "FileDownloader";
    /**
     * Keeps tasks in insertion order for loadDown's scan; filesMap indexes the same instances by
     * attachment id, so both must be added to and removed from together.
     */
    private List<DownloadInfo> files = new ArrayList<DownloadInfo>();
    private Map<String, DownloadInfo> filesMap = new ConcurrentHashMap<String, DownloadInfo>();
    /**
     * Running threads by attachment id; its size is what counts against the limit of three.
     */
    private Map<String, DownloadThread> downlist = new ConcurrentHashMap<String, DownloadThread>();
    private Context context;
    private FileService fileService;
    MoaApplication mApplication;
    /**
     * Root folder; each task's files sit under saveFile/<lastUpdateTime with spaces and colons
     * turned into dashes>/<fileName>, with a ".tmp" sibling for the partial file.
     */
    File saveFile;

    /**
     * Creates the save folder if it is absent; any failure, including a context whose application
     * object is not a MoaApplication, is logged and rethrown as a RuntimeException.
     */
    public FileDownloader(Context context, File fileSaveDir)
    {
        try
        {
            this.context = context;
            this.fileService = new FileService(this.context);
            this.mApplication = (MoaApplication) context.getApplicationContext();
            this.saveFile = fileSaveDir;
            if (!this.saveFile.exists())
                this.saveFile.mkdirs();

        }
        catch (Exception e)
        {
            print(e.toString());
            throw new RuntimeException("don't connection this url");
        }
    }

    public synchronized void download(DownloadInfo downloadInfo) throws Exception
    {
        try
        {
            // A new attachment id is queued as given; a repeated id only copies status, size and
            // update time into the instance already tracked, so a thread holding that instance
            // sees the change and the passed object is not queued.
            if (!filesMap.containsKey(downloadInfo.getAttachmentId()))
            {
                files.add(downloadInfo);
                filesMap.put(downloadInfo.getAttachmentId(), downloadInfo);
            }
            else
            {
                DownloadInfo tempdownloadInfo = filesMap.get(downloadInfo.getAttachmentId());
                tempdownloadInfo.setStatus(downloadInfo.getStatus());
                tempdownloadInfo.setFileSize(downloadInfo.getFileSize());
                tempdownloadInfo.setLastUpdateTime(downloadInfo.getLastUpdateTime());
            }
            // Rescans so that a task now in status "1" starts at once if fewer than three threads
            // run.
            loadDown();
        }
        catch (Exception e)
        {
            print(e.toString());
            // The cause is only logged; callers get a generic message.
            throw new Exception("file download fail");
        }
    }

    public synchronized void Stop(DownloadInfo downloadInfo) throws Exception
    {
        try
        {
            // A tracked task goes to status "2" with willDown "0", so loadDown keeps it without
            // restarting it; an untracked one is saved as "4".
            DownloadInfo tempdownloadInfo = filesMap.get(downloadInfo.getAttachmentId());
            if (tempdownloadInfo != null)
            {
                tempdownloadInfo.setStatus("2");
                tempdownloadInfo.initWillDown("0");
                fileService.save(tempdownloadInfo);
            }
            else
            {
                downloadInfo.setStatus("4");
                downloadInfo.initWillDown("0");
                fileService.save(downloadInfo);
            }

            // The thread is flagged to stop and removed from downlist before loadDown, so its slot
            // is free for a waiting task in the same pass.
            if (downlist.containsKey(downloadInfo.getAttachmentId()))
            {
                DownloadThread tempThread = downlist.get(downloadInfo.getAttachmentId());
                if (tempThread != null)
                {
                    tempThread.setStop(true);
                    downlist.remove(downloadInfo.getAttachmentId());
                    if (DownloadProgressListener.class.isInstance(context))
                    {
                        ((DownloadProgressListener) context).onRefresh(downloadInfo.usePosition());
                    }
                }
            }
            loadDown();
        }
        catch (Exception e)
        {
            print(e.toString());
            throw new Exception("file download fail");
        }
    }

    /**
     * loadDown scans only tracked tasks, so this starts a thread only when downloadInfo is the
     * instance already held in files.
     */
    public synchronized void reStart(DownloadInfo downloadInfo) throws Exception
    {
        try
        {
            downloadInfo.setStatus("1");
            downloadInfo.initWillDown("0");
            fileService.save(downloadInfo);
            loadDown();
        }
        catch (Exception e)
        {
            print(e.toString());
            throw new Exception("file download fail");
        }
    }

    public synchronized void Delete(DownloadInfo downloadInfo) throws Exception
    {
        try
        {
            // A tracked task is marked "4" and left for loadDown to stop and remove; an untracked
            // one has its files and record deleted right here.
            DownloadInfo tempdownloadInfo = filesMap.get(downloadInfo.getAttachmentId());
            if (tempdownloadInfo != null)
            {
                tempdownloadInfo.setStatus("4");
                tempdownloadInfo.initWillDown("0");
                fileService.save(tempdownloadInfo);
            }
            else
            {
                downloadInfo.setStatus("4");
                downloadInfo.initWillDown("0");
                fileService.save(downloadInfo);
            }
            if (!filesMap.containsKey(downloadInfo.getAttachmentId()))
            {

                String updateTime = downloadInfo.getLastUpdateTime();
                // A missing update time falls back to a fixed folder name, the same one loadDown
                // uses.
                if (updateTime == null)
                    updateTime = "2012-08-28-09-08-35";
                // For example "x y:z" becomes "x-y-z", matching the folder the file was saved
                // under.
                updateTime = updateTime.replaceAll(" ", "-").replaceAll(":", "-");
                UlitHelp.deletFile(saveFile.getAbsolutePath()
                        + File.separator + updateTime + File.separator + downloadInfo.getFileName());
                UlitHelp.deletFile(saveFile.getAbsolutePath() + File.separator
                        + updateTime + File.separator
                        + downloadInfo.getFileName() + ".tmp");
                fileService.delete(downloadInfo.getAttachmentId());
                if (DownloadProgressListener.class.isInstance(context))
                {
                    ((DownloadProgressListener) context).onRefresh(downloadInfo.usePosition());
                }
            }
            else
            {
                loadDown();
            }

        }
        catch (Exception e)
        {
            print(e.toString());
            throw new Exception("file download fail");
        }

    }

    // 按各任务状态启动或停止下载线程，最多同时运行3个线程
    private synchronized void loadDown()
    {
        // Starts from the number of running threads and grows with each start, so the limit of
        // three holds within one pass.
        int curdownNums = downlist.size();
        // Removals are collected and applied after the loop, because removing from files inside
        // the index loop would skip the next element.
        ArrayList<DownloadInfo> dels = new ArrayList<DownloadInfo>();
        for (int i = 0; i < files.size(); i++)
        {
            DownloadInfo tempDownInfo = files.get(i);
            String Status = tempDownInfo.getStatus();
            if (Status.equals("1"))
            {
                if (!downlist.containsKey(tempDownInfo.getAttachmentId()))
                {
                    if (curdownNums < 3)
                    {
                        DownloadThread downThread = new DownloadThread(mApplication, this, saveFile, tempDownInfo);
                        downlist.put(tempDownInfo.getAttachmentId(), downThread);
                        downThread.start();
                        curdownNums++;
                    }
                    else
                    {
                        // Over the limit, the task is parked as status "2" with willDown "1"; a
                        // later pass with a free slot starts it and sets it back to "1".
                        tempDownInfo.setStatus("2");
                        tempDownInfo.initWillDown("1");
                        fileService.save(tempDownInfo);
                        if (DownloadProgressListener.class.isInstance(context))
                        {
                            ((DownloadProgressListener) context).onRefresh(tempDownInfo.usePosition());
                        }
                    }
                }
            }
            else if (Status.equals("2"))
            {
                // Status "2" covers both waiting tasks (willDown "1") and halted ones; a halted
                // task that still has a thread in downlist has that thread stopped, whether
                // willDown is null or any other value but "1".
                String willDown = tempDownInfo.useWillDown();
                if (!downlist.containsKey(tempDownInfo.getAttachmentId()))
                {
                    if (curdownNums < 3)
                    {
                        if (willDown != null && willDown.equals("1"))
                        {
                            // A waiting task takes the free slot, then is saved as running ("1",
                            // willDown "0") so the next pass does not treat it as waiting.
                            DownloadThread downThread = new DownloadThread(mApplication, this, saveFile, tempDownInfo);
                            downlist.put(tempDownInfo.getAttachmentId(), downThread);
                            downThread.start();
                            curdownNums++;
                            tempDownInfo.setStatus("1");
                            tempDownInfo.initWillDown("0");
                            fileService.save(tempDownInfo);
                        }
                    }
                }
                else
                {
                    if (willDown != null && !willDown.equals("1"))
                    {
                        DownloadThread tempThread = downlist.get(tempDownInfo.getAttachmentId());
                        if (tempThread != null)
                        {
                            tempThread.setStop(true);
                            downlist.remove(tempDownInfo.getAttachmentId());
                        }
                    }
                    else if (willDown == null)
                    {
                        DownloadThread tempThread = downlist.get(tempDownInfo.getAttachmentId());
                        if (tempThread != null)
                        {
                            tempThread.setStop(true);
                            downlist.remove(tempDownInfo.getAttachmentId());
                        }
                    }
                }
            }
            else if (Status.equals("0") || Status.equals("4"))
            {
                // Both "0" and "4" stop any thread and drop the task from tracking; only "4" also
                // deletes both files and the database record.
                if (downlist.containsKey(tempDownInfo.getAttachmentId()))
                {
                    DownloadThread tempThread = downlist.get(tempDownInfo.getAttachmentId());
                    if (tempThread != null)
                    {
                        tempThread.setStop(true);
                        downlist.remove(tempDownInfo.getAttachmentId());
                    }
                }
                dels.add(tempDownInfo);
                if (Status.equals("4"))
                {
                    String updateTime = tempDownInfo.getLastUpdateTime();
                    if (updateTime == null)
                        updateTime = "2012-08-28-09-08-35";
                    updateTime = updateTime.replaceAll(" ", "-").replaceAll(":", "-");
                    UlitHelp.deletFile(saveFile.getAbsolutePath() + File.separator + updateTime + File.separator + tempDownInfo.getFileName());
                    UlitHelp.deletFile(saveFile.getAbsolutePath() + File.separator + updateTime + File.separator + tempDownInfo.getFileName() + ".tmp");
                    fileService.delete(tempDownInfo.getAttachmentId());
                }
            }
        }
        for (DownloadInfo downloadInfo : dels)
        {
            files.remove(downloadInfo);
            filesMap.remove(downloadInfo.getAttachmentId());
        }
    }

    /**
     * Not synchronized; it touches no shared state and only forwards progress to the listener.
     */
    public void updateProgress(int position, int size, int max)
    {
        if (DownloadProgressListener.class.isInstance(context))
        {
            ((DownloadProgressListener) context).onDownloadSize(position, size, max);
        }
    }

    /**
     * Notifies the listener, removes the task from files and its id from filesMap and downlist to
     * free its slot, then runs loadDown so a waiting task can start.
     */
    public synchronized void onDownloadFinish(int position, DownloadInfo downinfo)
    {
        if (DownloadProgressListener.class.isInstance(context))
        {
            ((DownloadProgressListener) context).onDownloadFinish(position);
        }
        if (downinfo != null)
        {
            files.remove(downinfo);
            filesMap.remove(downinfo);
            // Removes the map entry stored under the task's attachment id.
            if (filesMap.containsKey(downinfo.getAttachmentId()))
            {
                DownloadInfo tempdowninfo = filesMap.get(downinfo.getAttachmentId());
                if (tempdowninfo != null)
                {
                    filesMap.remove(tempdowninfo.getAttachmentId());
                }
            }
            if (downlist.containsKey(downinfo.getAttachmentId()))
            {
                DownloadThread tempThread = downlist.get(downinfo.getAttachmentId());
                if (tempThread != null)
                {
                    downlist.remove(downinfo.getAttachmentId());
                }
            }
        }
        loadDown();

    }

    /**
     * Same cleanup as onDownloadFinish; the task's saved record is not changed here.
     */
    public synchronized void onDownloadError(int position, DownloadInfo downinfo)
    {
        if (DownloadProgressListener.class.isInstance(context))
        {
            ((DownloadProgressListener) context).onDownloadError(position);
        }
        if (downinfo != null)
        {
            files.remove(downinfo);
            filesMap.remove(downinfo);
            if (filesMap.containsKey(downinfo.getAttachmentId()))
            {
                DownloadInfo tempdowninfo = filesMap.get(downinfo.getAttachmentId());
                if (tempdowninfo != null)
                {
                    filesMap.remove(downinfo.getAttachmentId());
                }
            }
            if (downlist.containsKey(downinfo.getAttachmentId()))
            {
                DownloadThread tempThread = downlist.get(downinfo.getAttachmentId());
                if (tempThread != null)
                {
                    downlist.remove(downinfo.getAttachmentId());
                }
            }
        }
        loadDown();

    }

    /**
     * Forwarded only when the context implements DownloadProgressListener; otherwise the call does
     * nothing.
     */
    public void onOpenLocalFile(int position)
    {
        if (DownloadProgressListener.class.isInstance(context))
        {
            ((DownloadProgressListener) context).onOpenLocalFile(position);
        }

    }

    public void SelfOpenAttach(int position)
    {
        if (DownloadProgressListener.class.isInstance(context))
        {
            ((DownloadProgressListener) context).SelfOpenAttach(position);
        }

    }

    private static void print(String msg)
    {
        Log.i(TAG, msg);
    }

    public FileService getFileService()
    {
        return fileService;

    }

    /**
     * Replaces the store used by every later save and delete in this class.
     */
    public void setFileService(FileService fileService)
    {
        this.fileService = fileService;
    }

    /**
     * Each task with a running thread is stopped and saved as status "2" with willDown "0"; tasks
     * without a thread are not saved, and all three collections are then emptied.
     */
    public synchronized void clearAll()
    {
        for (int i = 0; i < files.size(); i++)
        {
            DownloadInfo tempDownInfo = files.get(i);
            if (downlist.containsKey(tempDownInfo.getAttachmentId()))
            {
                DownloadThread tempThread = downlist.get(tempDownInfo.getAttachmentId());
                if (tempThread != null)
                {
                    tempThread.setStop(true);
                    downlist.remove(tempDownInfo.getAttachmentId());

                }
                try
                {
                    // Pauses 100 ms after each stopped thread before saving, so the call takes
                    // about 100 ms per running task.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                tempDownInfo.setStatus("2");
                tempDownInfo.initWillDown("0");
                fileService.save(tempDownInfo);

            }
        }
        files.clear();
        filesMap.clear();
        downlist.clear();
    }

}
