/*
 * Stores and reads tag rows linked to a work spec id through a Room database. The constructor
 * builds an insertion adapter whose SQL uses INSERT OR IGNORE, so a row that breaks a constraint
 * is dropped silently instead of raising an error. insert runs that adapter inside a transaction.
 * getTagsForWorkSpecId runs a one-parameter DISTINCT query and copies the first column of each row
 * into a list.
 */
package app.worktag;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import room.EntityInsertionAdapter;
import room.RoomSQLiteQuery;
import roomutil.DBUtil;
import sqlite.SupportSQLiteStatement;

/**
 * Implementation of the WorkTagDao when accessing WorkTag information stored on the device
 */
public final class WorkTagDaoImpl implements WorkTagDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<WorkTag> __insertionAdapterOfWorkTag;

    public WorkTagDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWorkTag = new EntityInsertionAdapter<WorkTag>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes used below: 1 is tag and 2 is
                // work_spec_id.
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkTag entity) {
                // Null fields are bound with bindNull instead of being passed to bindString.
                if (entity.tag == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, entity.tag);
                }

                if (entity.workSpecId == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, entity.workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(final WorkTag workTag) {
        __db.assertNotSuspendingTransaction();
        // The insert is kept only if setTransactionSuccessful is reached; if insert throws,
        // endTransaction in the finally block ends the transaction without committing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfWorkTag.insert(workTag);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getTagsForWorkSpecId(final String id) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id binds NULL, and work_spec_id=NULL matches no row in SQL, so the result is an
        // empty list.
        if (id == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // DISTINCT already removes duplicates, so the list is sized to the row count and each
            // tag appears once.
            final List<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String _item;
                _item = cursor.getString(0);
                result.add(_item);
            }
            return result;
        }
        finally {
            cursor.close();
            // The statement is released only after the cursor is closed.
            statement.release();
        }
    }
}
