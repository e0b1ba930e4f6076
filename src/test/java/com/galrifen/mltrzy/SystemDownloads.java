package com.galrifen.mltrzy;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's system download service: Robolectric's, with a query cursor that reads its numbers
 * as any type, as the system's does (Robolectric's own answers getFloat with an exception).
 */
@Implements(DownloadManager.class)
public class SystemDownloads extends ShadowDownloadManager {
    private static final String[] COLUMNS = {
        DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
    };
    /** The cursors the queries handed out, oldest first. */
    static final List<Cursor> CURSORS = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        try (Cursor requests = super.query(query)) {
            while (requests.moveToNext()) {
                cursor.addRow(new Object[] {
                    requests.getInt(requests.getColumnIndex(COLUMNS[0])),
                    requests.getLong(requests.getColumnIndex(COLUMNS[1])),
                    requests.getLong(requests.getColumnIndex(COLUMNS[2]))
                });
            }
        }
        CURSORS.add(cursor);
        return cursor;
    }
}
