/*
 * Shows one folder's listing as a dialog and walks the directory tree by rebuilding that dialog.
 * loadEntries sets currentDir and entries, and createDialog shows them. Tapping a folder, or "<--"
 * (which maps to the parent), reloads the listing and opens a fresh dialog through show. Tapping
 * anything else calls each registered FileListener with that file. The constructor falls back to
 * external storage when the given root does not exist.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileChooser {
 
  public interface FileListener {
    void onFileSelected(File file);
  }
 
  public interface FolderListener {
    void onFolderSelected(File folder);
  }
 
  private final String className = getClass().getName();
 
  private final Activity activity;
 
  /* The chooser's list of entries. */
  private String[] entries;
 
  /* The current directory. */
  private File currentDir;
 
  private SnapshotList<FolderListener> folderListeners = new SnapshotList<FolderListener>();
  private SnapshotList<FileListener> fileListeners = new SnapshotList<FileListener>();
 
  private String extensionFilter;
  /**
   * When folderOnly is true, the listing keeps only directories and the dialog gains a Select
   * folder button that reports currentDir.
   */
  private boolean folderOnly;
 
  public FileChooser(Activity activity,File root) {
    this.activity = activity;
    if (!root.exists())
    	root = Environment.getExternalStorageDirectory();
    loadEntries(root);
  }
 
  private File resolveChild(String entry) {
    // "<--" is the marker entry for the parent folder; every other entry is resolved as a child of
    // currentDir.
    return entry.equals("<--") ? currentDir.getParentFile() : new File(currentDir, entry);
  }
 
  private void notifyFolderSelected(final File file) {
    folderListeners.forEachCopy(new SnapshotList.Action<FolderListener>() {
      public void accept(FolderListener listener) {
        listener.onFolderSelected(file);
      }});
  }
 
  private void notifyFileSelected(final File file) {
    fileListeners.forEachCopy(new SnapshotList.Action<FileListener>() {
      public void accept(FileListener listener) {
        listener.onFileSelected(file);
      }});
  }
 
  private void loadEntries(File folder) {
    currentDir = folder;
    List<String> entries = new ArrayList<String>();
    if (folder.exists()) {
      if (folder.getParentFile() != null)               
        entries.add("<--");
      String[] children = folder.list(new FilenameFilter() {
        public boolean accept(File dir, String fileName) {
          File file = new File(dir, fileName);
          // Entries the app cannot read are left out.
          if (!file.canRead()) return false;               
          if (folderOnly) return file.isDirectory();
          // Directories always pass so the user can enter them. Files pass when no filter is set
          // or when their lowercased name ends with the filter; for example, a filter of ".db"
          // keeps "BACKUP.DB".
          return
            (extensionFilter == null || fileName.toLowerCase().endsWith(extensionFilter)) ||
            file.isDirectory();
        }});
      // list gives null for a folder it cannot read, which then shows no entries.
      if (children != null)
        for (String name: children)
          entries.add(name);
    }
    // For a folder that does not exist, entries ends up empty but currentDir still points at that
    // folder.
    this.entries = entries.toArray(new String[0]);
  }
 
  public Dialog createDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);      
    builder.setTitle(currentDir.getPath());
    if (folderOnly)
      builder.setPositiveButton("Select folder", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          notifyFolderSelected(currentDir);
        }});
    builder.setItems(entries, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final String entry = entries[which];
        final File child = resolveChild(entry);
        // Directories are entered; any other entry goes to the file listeners.
        if (child.isDirectory()) {
        	// loadEntries must run before show, so that the new dialog is built from the child's
        	// listing.
        	loadEntries(child);
        	dialog.cancel();
        	dialog.dismiss();
        	show();
        } else               
          notifyFileSelected(child);
      }});
    // builder.show already displays the dialog, and show() then calls show again on the returned
    // dialog.
    return builder.show();
  }
 
  public void addFileListener(FileListener listener) {
    fileListeners.add(listener);
  }
    
  public void show() {
	  createDialog().show();	  	  
  }  
 
}
