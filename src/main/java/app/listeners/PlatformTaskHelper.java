package app.listeners;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import app.components.TaskContinuationHelper;
import app.diagnostics.ContextBuilder;
import app.persistence.TaskResultHandler;
import app.priority.PriorityMapper;
import app.transport.TransportContextFactory;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.ArrayList;

/**
 * One class serving several callback interfaces. Mode picks which delegate each method uses.
 */
public final class PlatformTaskHelper implements TaskContinuationHelper, LibraryVersionComponent.VersionExtractor, Continuation, TaskResultHandler {

    public final int mode;

    public PlatformTaskHelper(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object rawQuery) {
        Cursor execute;
        SQLiteDatabase db = (SQLiteDatabase) rawQuery;
        // apply ignores mode, so every instance runs the same query.
        switch (mode) {
            default:
        // Only contexts with at least one row in events are returned. distinct drops the
        // duplicates the join produces.
        execute = db.rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                new String[0]);
        try {
            ArrayList arrayList = new ArrayList();
            while (execute.moveToNext()) {
                ContextBuilder builder = TransportContextFactory.builder();
                // Column indexes follow the SELECT order. _id at index 0 is not read.
                builder.setBackendName(execute.getString(1));
                builder.priority = PriorityMapper.fromValue(execute.getInt(2));
                String string = execute.getString(3);
                // extras are stored as Base64 text decoded with default flags. A null column gives
                // null extras.
                builder.extras = string == null ? null : Base64.decode(string, 0);
                arrayList.add(builder.build());
            }
            return arrayList;
        } finally {
            // The cursor is closed even when reading a row throws.
            execute.close();
        }
        }
    }

    @Override
    public String extract(Object context) {
        // Modes 5, 6 and 7 select c, b and d. Every other mode falls back to a.
        switch (mode) {
            case 5:
                return FirebaseCommonRegistrar.c((Context) context);
            case 6:
                return FirebaseCommonRegistrar.b((Context) context);
            case 7:
                return FirebaseCommonRegistrar.d((Context) context);
            default:
                return FirebaseCommonRegistrar.a((Context) context);
        }
    }

    @Override
    public Object then(Task task) {
        // Mode 9 uses d. Every other mode uses c.
        switch (mode) {
            case 9:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }
}
