package com.galrifen.mltrzy.utils;

import android.os.Environment;

public class StorageHelper
{
    /**
     * True when external storage is mounted, and so can be read and written.
     */
    public boolean isExternalStorageAvailableAndWriteable()
    {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }
}
