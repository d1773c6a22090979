/*
 * Stores download task records in the "downloadmanages" table through the DataBaseManager instance
 * for the context. save writes every column and chooses between insert and update by the record's
 * id. Lookups, single-column updates and deletes match on attachmentId. After an insert, save
 * writes the new row id back into the object, so later saves of that object update the same row.
 */
package solvimex.http.download;

import android.content.ContentValues;
import android.content.Context;

import solvimex.Ulit.DataBaseManager;
import solvimex.bean.DownloadInfo;

import java.util.List;

public class FileService
{

    Context context;

    public FileService(Context context)
    {
        this.context = context;
    }

    /**
     * 按附件ID获取下载记录
     *
     * @return
     */
    public DownloadInfo getData(String attachmentId)
    {
        // Returns only the first matching row; it returns null when no row matches or when the
        // query throws, in which case the stack trace is printed.
        String sql = "select * from downloadmanages where attachmentId = ?";
        try
        {
            List<DownloadInfo> objs = DataBaseManager.getInstance(context).queryData2Object(sql,
                    new String[]{attachmentId}, new DownloadInfo());
            if (objs.size() > 0)
                return objs.get(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void save(DownloadInfo downinfo)
    {
        // A null or empty id means the record has never been stored, so it is inserted; otherwise
        // the row with that id is updated.
        String tempId = downinfo.getId();
        ContentValues values = new ContentValues();
        values.put("fileName", downinfo.getFileName());
        values.put("fileSize", downinfo.getFileSize());
        values.put("alreadyFileSize", downinfo.getAlreadyFileSize());
        values.put("account", downinfo.getAccount());
        values.put("downloadTime", downinfo.getDownloadTime());
        values.put("workId", downinfo.getWorkId());
        values.put("attachmentId", downinfo.getAttachmentId());
        values.put("lastUpdateTime", downinfo.getLastUpdateTime());
        values.put("requesUrl", downinfo.getRequesUrl());
        values.put("status", downinfo.getStatus());

        if (tempId == null || tempId.equals(""))
        {
            long id = DataBaseManager.getInstance(context).insertData("downloadmanages", values);
            // The generated row id is kept as a string on the object, so the next save of it takes
            // the update path.
            downinfo.setId(String.valueOf(id));
        }
        else
        {
            // Overwrites all ten columns of that row; the id column itself is never written.
            DataBaseManager.getInstance(context).updataData("downloadmanages", values, " id=?",
                    new String[]{downinfo.getId()});
        }
    }

    /**
     * 更新附件已经下载的文件长度
     *
     * @param filesize
     */
    public void update(String attachmentId, String filesize) throws Exception
    {
        // Each single-column update applies to every row with the attachment id, and exceptions
        // reach the caller, unlike in getData.
        String sql = "update downloadmanages set alreadyFileSize=? where attachmentId=?";
        DataBaseManager.getInstance(context).updateDataBySql(sql, new String[]{filesize, attachmentId});
    }

    public void updateStatus(String attachmentId, String status) throws Exception
    {
        String sql = "update downloadmanages set status=? where attachmentId=?";
        DataBaseManager.getInstance(context).updateDataBySql(sql, new String[]{status, attachmentId});
    }

    public void updateTotalFileSize(String attachmentId, String totalFileSize) throws Exception
    {
        String sql = "update downloadmanages set fileSize=? where attachmentId=?";
        DataBaseManager.getInstance(context).updateDataBySql(sql, new String[]{totalFileSize, attachmentId});
    }

    /**
     * 删除对应的下载记录
     *
     * @param attachmentId
     */
    public void delete(String attachmentId)
    {
        // Removes every row with this attachment id.
        DataBaseManager.getInstance(context).deleteData("downloadmanages", "attachmentId=?",
                new String[]{attachmentId});
    }

}
