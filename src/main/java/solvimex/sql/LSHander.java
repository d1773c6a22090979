/*
 * Wraps the provider's tables behind simple calls: each method goes through the Context's
 * ContentResolver to the Uris declared in LocalDBManager and never opens the database itself. The
 * download table keeps, per file name, an upload value and a download value; checkUpTime and
 * checkDownTime read them, and insertFile and updateFile write them. The info table holds
 * name/mailurl pairs, kept free of duplicate mailurls by insertInfo. queryMail turns rows of the
 * mail table into MailTableElement objects. There is no shared state beyond the Context, so calls
 * may come in any order.
 */
package solvimex.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LSHander
{


    /**
     * Used only to reach the ContentResolver, so it must be a live Context for as long as this
     * object is used.
     */
    private Context context;

    public LSHander(Context context)
    {
    	this.context = context;
       
    }
    /**
     * Looks up the row whose name column equals fileid and returns its uploaddata, or the marker
     * "notexistent" when no such row exists.
     */
    public String checkUpTime(String fileid)
    {
        String upTime = "notexistent";
        Cursor cs = context.getContentResolver().query(LocalDBManager.DownTableUri, 
        		new String[]
        		        {"uploaddata"}, "name = ?", new String[] {String.valueOf(fileid)}, null);
        
        // moveToFirst is false on an empty result, which leaves the marker in place; if several
        // rows share the name, only the first one returned is read.
        if (cs.moveToFirst())
        {

            upTime = cs.getString( cs.getColumnIndex("uploaddata") );
        }
        cs.close();
        return upTime;
    }
    /**
     * Returns true when no row has both this downloaddata and this name. For a stored row
     * ("a.doc", download "x"), a call with ("y", "a.doc") finds nothing and returns true, while
     * ("x", "a.doc") returns false; an unknown name also returns true.
     */
    public boolean checkDownTime(String downloaddata, String fileid)
    {
        boolean isVaild = false;

        Cursor cs = context.getContentResolver().query(LocalDBManager.DownTableUri, new String[] { "name" },
		        		"downloaddata = ? and name = ?",
		        		new String[] {String.valueOf(downloaddata), String.valueOf(fileid)}, null);
        
        if (!cs.moveToFirst())
        {
            isVaild = true;
        }
        cs.close();
        return isVaild;
    }

    /**
     * Inserts without checking for an existing name, so two calls for the same file leave two
     * rows, and the lookups above then see whichever row the query yields first.
     */
    public void insertFile(String filename, String uploaddata, String downloaddata)
    {
        ContentValues values = new ContentValues();

        values.put("name", filename);
        values.put("downloaddata", downloaddata);
        values.put("uploaddata", uploaddata);
        context.getContentResolver().insert(LocalDBManager.DownTableUri, values);
        //向数据库里插入资源信息

    }

    /**
     * Overwrites both values on every row with this name and returns the count of changed rows; 0
     * means no row has that name.
     */
    public int updateFile(String filename, String upload, String download)
    {
        ContentValues values = new ContentValues();

        String where = "name = ?";

        values.put("downloaddata", download);
        values.put("uploaddata", upload);
        int i = context.getContentResolver().update(LocalDBManager.DownTableUri, values, where,
                new String[] {String.valueOf(filename)});
        return i;

    }

    public String currentTime()
    {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads; it uses the device's default time zone and locale, with a 24-hour clock.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String date = df.format(new Date());// new Date()为获取当前系统时间
        return date;

    }
    public String currentTimeMines()
    {
        // Same as currentTime but date only, with no time part.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String date = df.format(new Date());// new Date()为获取当前系统时间
        return date;

    }

    /**
     * Inserts only when no row already holds this mailurl and returns false on a duplicate; name
     * plays no part in the check, so one mailurl keeps its first name.
     */
    public boolean insertInfo(String name, String mailurl)
    {
        boolean issuccess = true;
        ContentValues values = new ContentValues();
        Cursor cs = context.getContentResolver().query(LocalDBManager.InfoTableUri, new String[] {"mailurl"}, "mailurl = ?",
                new String[] {String.valueOf(mailurl)}, null);

        if(!cs.moveToFirst())
        {
        	values.put("name", name);
            values.put("mailurl", mailurl);
            context.getContentResolver().insert(LocalDBManager.InfoTableUri, values);
        }
        else
        {
        	issuccess = false;
        }
        cs.close();
        return issuccess;
    }

    /**
     * Returns one single-key map ("mailurl") per info row; the name column is not read.
     */
    public List<HashMap<String, String>> queryInfoList()
    {
        List<HashMap<String, String>> infolist = new ArrayList<HashMap<String,String>>();
        Cursor cs = null;
        try
        {
            cs = context.getContentResolver().query(LocalDBManager.InfoTableUri, new String[] {"mailurl"}, null, null, null);
            if (cs.moveToFirst())
            {
                do  //do  具体操作 while 判断条件
                {
                
                    String mailurl = cs.getString(cs.getColumnIndex("mailurl"));
    
    
    
    
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mailurl", mailurl);
                    infolist.add(map);
    
    
                }
                while (cs.moveToNext());//如果还有下一条记录 继续
            }
        }
        catch(Exception e)
        {
        	// On any failure the exception text is printed and the list read so far is returned,
        	// so callers get a possibly partial list rather than an exception.
        	System.out.println(e.toString());
        }
        finally
        {
            if (cs != null)
            {
                cs.close();
            }
        }
        return infolist;
    }

    public int deleteSql( Uri url,String  selection, String[] selectionArgs)
    {
    	
        // Passes straight through to the provider and returns the number of deleted rows; any Uri
        // it does not match is handled by the provider's own delete.
        return context.getContentResolver().delete(url, selection, selectionArgs);
    }
    /**
     * Reports true whenever insert does not throw; a null Uri returned by the provider, which is
     * how LocalDBManager reports a failed row insert, still counts as success here.
     */
    public boolean allInsert(Uri url, ContentValues values)
    {
    	boolean issuccess = false;
    	try
		{
    		context.getContentResolver().insert(url, values);
    		issuccess = true;
		}
		catch(Exception e)
		{
		}
    	
		return issuccess;
    }
    /**
     * Runs the given query on the mail table and builds one MailTableElement per row. Passing null
     * for column selects all columns.
     */
    public List<MailTableElement> queryMail(String[] column, String where, String[] whereValue, String sortOrder)
    {
    	List<MailTableElement> infolist = new ArrayList<MailTableElement>();
        Cursor cs = null;
        try
        {
            cs = context.getContentResolver().query(LocalDBManager.MailTableUri, column, where, whereValue, sortOrder);
            if (cs.moveToFirst())
            {
                do  //do  具体操作 while 判断条件
                {
                    MailTableElement mte = new MailTableElement();
                    // Every column is read by name, so the projection must contain all eleven; if
                    // one is missing, getColumnIndex gives -1, the read throws, and the rows built
                    // before that are returned.
                    mte.set_id(cs.getInt(cs.getColumnIndex("_id")));
                    mte.setChaosong(cs.getString(cs.getColumnIndex("chaosong")));
                    mte.setFasongren(cs.getString(cs.getColumnIndex("fasongren")));
                    mte.setMailurl(cs.getString(cs.getColumnIndex("mailurl")));
                    mte.setMisong(cs.getString(cs.getColumnIndex("misong")));
                    mte.setName(cs.getString(cs.getColumnIndex("name")));
                    mte.setShoujianren(cs.getString(cs.getColumnIndex("shoujianren")));
                    mte.setZhengwen(cs.getString(cs.getColumnIndex("zhengwen")));
                    mte.setZhuangtai(cs.getString(cs.getColumnIndex("zhuangtai")));
                    mte.setZhuti(cs.getString(cs.getColumnIndex("zhuti")));
                    mte.setChuangjianshijian(cs.getString(cs.getColumnIndex("chuangjianshijian")));
                    infolist.add(mte);
    
    
                }
                while (cs.moveToNext());//如果还有下一条记录 继续
            }
        }
        catch(Exception e)
        {
        	System.out.println(e.toString());
        }
        finally
        {
            if (cs != null)
            {
                cs.close();
            }
        }
        return infolist;
    }   
}
