// Stand-in for Play services Drive's DriveResourceClient, over a replacement of the Drive app
// folder kept on the device; not the library. The folder is <files dir>/drive-appfolder; each file
// <id> there holds a file's contents and <id>.properties its metadata (title, modified = epoch
// milliseconds, pinned, custom.<visibility>.<key> = value). Calls do their file work at once and
// return finished Tasks. Subscriptions are kept in the shared preferences "drive-appfolder"; a
// change to a subscribed file (or a new file, when the app folder is subscribed) sends a
// ChangeEvent, and a commit with notifyOnCompletion a CompletionEvent, to the app's
// DriveEventService.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Failed calls give a Task failed with an IOException or FileNotFoundException, where the
 * library's tasks fail with an ApiException.
 */
public final class DriveResourceClient {
    private static final DriveId APP_FOLDER = new DriveId("appfolder");
    private static final String FOLDER = "drive-appfolder";
    private static final String PROPERTIES = ".properties";
    private static final String CUSTOM = "custom.";
    private static final String SUBSCRIPTIONS = "subscriptions";

    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context;
    }

    public Task<DriveFolder> getAppFolder() {
        DriveFolder appFolder = () -> APP_FOLDER;
        return Tasks.forResult(appFolder);
    }

    public Task<Void> addChangeSubscription(DriveResource resource) {
        SharedPreferences preferences = context.getSharedPreferences(FOLDER, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(preferences.getStringSet(SUBSCRIPTIONS, Collections.<String>emptySet()));
        ids.add(resource.getDriveId().resourceId);
        preferences.edit().putStringSet(SUBSCRIPTIONS, ids).apply();
        return Tasks.forResult(null);
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        try {
            List<Metadata> children = new ArrayList<>();
            Filter filter = query.getFilter();
            File[] files = folder().listFiles();
            if (APP_FOLDER.equals(folder.getDriveId()) && files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (!name.endsWith(PROPERTIES)) continue;
                    Metadata metadata = metadata(new DriveId(name.substring(0, name.length() - PROPERTIES.length())));
                    if (filter.matches(metadata)) children.add(metadata);
                }
            }
            if (query.getSortOrder() != null) Collections.sort(children, query.getSortOrder());
            return Tasks.forResult(new MetadataBuffer(children));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        try {
            // The app folder has no properties file, so asking for its own metadata fails here
            // with FileNotFoundException, unlike the library, which returns the folder's metadata.
            return Tasks.forResult(metadata(resource.getDriveId()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        try {
            DriveId id = file.getDriveId();
            if (!propertiesFile(id).exists()) throw new FileNotFoundException("no such file: " + id);
            if (openMode == DriveFile.MODE_READ_ONLY) {
                File stored = new File(folder(), id.resourceId);
                return Tasks.forResult(new DriveContents(id, stored, new FileInputStream(stored), null));
            }
            return Tasks.forResult(newContents(id));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(newContents(null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The parent argument is ignored and every file lands in the one app folder, unlike the
     * library, which creates the file under the given folder.
     */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents, ExecutionOptions options) {
        try {
            DriveId id = new DriveId(UUID.randomUUID().toString());
            // Null contents throw a NullPointerException out of this call here, where the library
            // makes an empty file.
            store(id, changeSet, contents);
            // a new child is a change of the folder
            notifyChange(APP_FOLDER, true, false);
            notifyCompletion(id, changeSet, options);
            return Tasks.forResult(id.asDriveFile());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        return commitContents(contents, changeSet, null);
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet, ExecutionOptions options) {
        try {
            if (contents.driveId == null || contents.getOutputStream() == null) {
                throw new IOException("the contents are not open for writing to a file");
            }
            store(contents.driveId, changeSet, contents);
            notifyChange(contents.driveId, true, changeSet != null);
            notifyCompletion(contents.driveId, changeSet, options);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File folder() {
        File folder = new File(context.getFilesDir(), FOLDER);
        folder.mkdirs();
        return folder;
    }

    private File propertiesFile(DriveId id) {
        return new File(folder(), id.resourceId + PROPERTIES);
    }

    private DriveContents newContents(DriveId id) throws IOException {
        File pending = File.createTempFile(".pending-", ".tmp", folder());
        return new DriveContents(id, pending, null, new FileOutputStream(pending));
    }

    private Properties properties(DriveId id) throws IOException {
        Properties properties = new Properties();
        File file = propertiesFile(id);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private Metadata metadata(DriveId id) throws IOException {
        if (!propertiesFile(id).exists()) throw new FileNotFoundException("no such file: " + id);
        Properties properties = properties(id);
        Map<CustomPropertyKey, String> custom = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            if (!name.startsWith(CUSTOM)) continue;
            int dot = name.indexOf('.', CUSTOM.length());
            int visibility = Integer.parseInt(name.substring(CUSTOM.length(), dot));
            custom.put(new CustomPropertyKey(name.substring(dot + 1), visibility), properties.getProperty(name));
        }
        Date modified = new Date(Long.parseLong(properties.getProperty("modified", "0")));
        long size = new File(folder(), id.resourceId).length();
        return new Metadata(id, properties.getProperty("title"), modified, size, custom);
    }

    /** Makes the written contents the file's contents, applies the changes and stamps the time. */
    private void store(DriveId id, MetadataChangeSet changeSet, DriveContents contents) throws IOException {
        contents.closeOutput();
        if (!contents.file.renameTo(new File(folder(), id.resourceId))) {
            throw new IOException("cannot store the contents of " + id);
        }
        Properties properties = properties(id);
        if (changeSet != null) {
            if (changeSet.getTitle() != null) properties.setProperty("title", changeSet.getTitle());
            if (changeSet.pinned != null) properties.setProperty("pinned", changeSet.pinned.toString());
            for (Map.Entry<CustomPropertyKey, String> entry : changeSet.getCustomPropertyChangeMap().entrySet()) {
                String name = CUSTOM + entry.getKey().getVisibility() + "." + entry.getKey().getKey();
                if (entry.getValue() == null) {
                    properties.remove(name);
                } else {
                    properties.setProperty(name, entry.getValue());
                }
            }
        }
        properties.setProperty("modified", String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(propertiesFile(id))) {
            properties.store(out, null);
        }
    }

    private void notifyChange(DriveId id, boolean contentChanged, boolean metadataChanged) {
        Set<String> subscribed = context.getSharedPreferences(FOLDER, Context.MODE_PRIVATE)
                .getStringSet(SUBSCRIPTIONS, Collections.<String>emptySet());
        if (subscribed.contains(id.resourceId)) {
            DriveEventService.deliver(context, new ChangeEvent(id, contentChanged, metadataChanged));
        }
    }

    private void notifyCompletion(DriveId id, MetadataChangeSet changeSet, ExecutionOptions options) {
        if (options != null && options.notifyOnCompletion) {
            DriveEventService.deliver(context, new CompletionEvent(id, CompletionEvent.STATUS_SUCCESS,
                    changeSet != null ? changeSet : new MetadataChangeSet.Builder().build()));
        }
    }
}
