// Stand-in for the storage helper library (not served here): deletes a file by its path.
package com.snatik.storage;

import android.content.Context;

import java.io.File;

public class Storage {

    public Storage(Context context) {
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
