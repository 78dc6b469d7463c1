/*
 * Helpers for files under external storage: clearing a cached-picture folder, recursive deletion,
 * counting a directory's entries, and splitting path strings. clearCache builds the cache folder
 * path and hands it to deleteFile, which walks the tree depth-first. The path helpers work only on
 * strings and never touch the disk.
 */
package com.galmedex.child.childvoice.util;

import android.os.Environment;
import android.util.Log;

import com.galmedex.child.childvoice.base.MyApplication;

import java.io.File;

public class FileUtil {
    //清除缓存图片文件
    public static void clearCache(){
        // The folder is MyApplication.TAG plus "piccache" under the external storage root.
        File file=new File(Environment.getExternalStorageDirectory(), MyApplication.TAG+File.separator+"piccache");
        deleteFile(file);
    }
    /**
     * 删除文件
     * @param file
     */
    public static void deleteFile(File file){
        // A missing file or folder is left alone and no error is raised.
        if(file.exists())
        {//判断是否是文件
            if(file.isFile())
            {//删除文件
                file.delete();
            }else if(file.isDirectory()){//否则如果它是一个目录
                //声明目录下所有的文件 files[];
                File files[] = file.listFiles();
                // Children are deleted first, recursing into subfolders, because File.delete
                // cannot remove a folder that still has contents.
                for(int i=0;i<files.length;i++)
                {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            // This runs for both files and folders; a folder is removed here once it is empty.
            file.delete();
        }

    }
    public static int getFileSize(File file){         //获取目录下的文件数
        if(file.isDirectory()){                       //是文件夹，返回直接子项数量
            // Counts only direct children, so a folder holding one subfolder with ten files
            // returns 1.
            return file.listFiles().length;
        }else{                                        
            return 0;
        }
    }
    public static File getFile(String path){         //获取文件
        File dresult=new File(path);
        if(dresult.isFile()){
            Log.i(MyApplication.TAG, "getFile return file");
            return dresult;
        }else{
            Log.i(MyApplication.TAG, "getFile return null");
            // Folders and paths that do not exist both give null.
            return null;
        }
    }
    public static String getFilePath(String path){         //获取文件路径
        if(path==null){
            // A null path gives an empty string.
            return new String();
        }else{
            // Drops the first four characters, so "abcd/sd/a.mp3" becomes "/sd/a.mp3". A path
            // shorter than four characters throws StringIndexOutOfBoundsException.
            return path.substring(4);
        }
    }
    public static String getFileName(String path){         //获取文件名
        if(path==null){
            return new String("nothing");
        }else{
            // For "/a/b/c.mp3" this returns "c.mp3". With no slash, lastIndexOf gives -1, the
            // start index becomes 0, and the whole string comes back.
            return path.substring(path.lastIndexOf("/")+1);
        }
    }
    
}
