/*
 * Resolves a storage path once, at construction. A path that exists as a file is used directly.
 * Otherwise the persisted tree grants are searched for one whose tree contains the path. exists
 * then answers through whichever of the two was found.
 */
package unnamed;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A folder under external storage. When it cannot be reached as a plain file (as android/data on
 * newer systems), it is reached through a persisted document tree permission that covers it.
 */
public class StorageFile {
    public final File file;
    /**
     * Null when the folder is reached as a plain file, or when no granted tree covers it.
     */
    public final DocumentFile documentFile;

    public StorageFile(String path) {
        file = new File(path);
        // A path that is missing on disk and under no grant gets neither, so exists falls back to
        // file.exists and is false.
        documentFile = file.exists() ? null : findDocument(path);
    }

    public boolean exists() {
        return documentFile != null ? documentFile.exists() : file.exists();
    }

    private static DocumentFile findDocument(String path) {
        Context context = AppContext.Holder.INSTANCE.context;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // Only paths under the primary external storage root can be mapped to a document id.
        if (!path.startsWith(root)) {
            return null;
        }
        // The external storage provider names a document "primary:" plus its path under the root.
        String documentId = "primary:" + path.substring(root.length());
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = permission.getUri();
            // Only read grants on tree URIs count. The id test ignores case, so a tree at
            // primary:android/data covers primary:Android/data/x. The first matching grant wins.
            if (permission.isReadPermission() && tree.getPath() != null && tree.getPath().startsWith("/tree/")
                    && documentId.toLowerCase().startsWith(DocumentsContract.getTreeDocumentId(tree).toLowerCase())) {
                return DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(tree, documentId));
            }
        }
        return null;
    }
}
