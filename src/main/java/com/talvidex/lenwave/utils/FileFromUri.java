/*
 * Turns a Uri into a File. A file-scheme URI uses its path directly, while any other scheme is
 * queried through the content resolver for the MediaStore DATA column of the first row. Null is
 * returned when the query gives no cursor or no row, and the cursor is closed on every path.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileFromUri {
    public static File getFileFromUri(Context context,Uri uri){
        if(uri.getScheme().equals("file")){
            //file 类型的 uri 直接取路径
            return new File(uri.getPath());
        }else{
            //其他 uri 需要查询 _data 列得到文件的真实路径
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, proj,null,null,null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String data =  cursor.getString(column_index);
                return new File(data);
            } finally {
				if (cursor != null)
					cursor.close();
            }
        }
    }
}
