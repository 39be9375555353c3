/*
 * Lists the app's score database backups in a folder on external storage and lets the user browse
 * folders, create a backup, and rename, restore, delete or share one. onCreate asks for write
 * permission first, and init runs only once writing is allowed. init makes sure the backup folder
 * exists, then starts LoadFilesHandler, which scans currentFolder on a background thread and
 * passes each item to the adapter through progress updates. The loader, the FAB and exportDb share
 * currentFolder, backupFileNumber and uniqueFileId, so the loader's highest backup number decides
 * the name of the next export. Rename, restore and delete go through BackupOptionsDialog, which
 * reports the confirmed choice back to onOptionBackup.
 */
package in.dalvidex.scoreboard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.dalvidex.scoreboard.adapter.BackupFileAdapter;
import in.dalvidex.scoreboard.db.DbOps;
import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.dialog.BackupOptionsDialog;
import in.dalvidex.scoreboard.model.BackupFileModel;
import in.dalvidex.scoreboard.util.Util;
import in.dalvidex.scoreboard.view.EmptyRecyclerView;
import in.dalvidex.scoreboard.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Activity for provide files for backup and restore.
 * listener to get user interaction of backup/restore/rename/delete/share of backup file.
 */
public class BackupRestoreActivity extends AppCompatActivity implements BackupFileAdapter.OptionClickedListener, BackupOptionsDialog.BackupOptionsListener {

	// app / backup folder
	private static final String BACKUP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Sccore";

	// backup file prefix
	private static final String PREFIX_BACKUP_FILE = "SccoreBkp_";

	// the current folder which is being displayed
	private String currentFolder = null;

	// adapter to fill backup files (in current folder)
	private BackupFileAdapter adapter;

	// view holding the current folder path
	private AppCompatTextView tvCurrentFolder;

	/**
	 * Operation codes passed to and from BackupFileAdapter and BackupOptionsDialog;
	 * onBackupOptionClick and onOptionBackup switch on them.
	 */
	public static final int MODE_RENAME = 1;
	public static final int MODE_SHARE = 2;
	public static final int MODE_RESTORE = 3;
	public static final int MODE_DELETE = 4;

	private FloatingActionButton addBackup;
	/**
	 * Highest number found after the backup prefix in the listed folder. It is reset on every load
	 * and pre-incremented by exportDb, so with SccoreBkp_3 present the next backup is SccoreBkp_4.
	 */
	private int backupFileNumber = 0;
	/**
	 * Running maximum of the numbers parsed from listed names that contain the backup prefix;
	 * unlike backupFileNumber, it is not reset between loads.
	 */
	private int fileCounter;
	/**
	 * Id source for list items. It is reset to 0 at the start of each load and pre-incremented, so
	 * the up item gets 1 and listed files get 2, 3 and so on; exportDb continues the same
	 * sequence.
	 */
	private int uniqueFileId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_backup_restore );
		//load fonts
		BaseApplication.loadFonts( findViewById( android.R.id.content ) );

                setTitle(R.string.backup_restore);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(true);
                        actionBar.setDisplayShowTitleEnabled(true);
                        actionBar.setDisplayUseLogoEnabled(false);
                        actionBar.setHomeButtonEnabled(true);
                }
                AdView bannerAd = findViewById( R.id.adView );
                bannerAd.loadAd( new AdRequest.Builder().build() );
		tvCurrentFolder = findViewById(R.id.tv_current_folder_path);
		EmptyRecyclerView recyclerView = findViewById(R.id.rv_backup_files);
		// set header decorator that allows header to visible
		recyclerView.addItemDecoration( new MaterialViewPagerHeaderDecorator() );
		// set layout manager
		recyclerView.setLayoutManager(
				new WrapContentLinearLayoutManager(
						this, RecyclerView.VERTICAL, false) );

                // currentFolder is still null at this point, so manageFabButton takes the home
                // branch until the first load sets the folder and calls it again.
                addBackup = findViewById( R.id.fab );
                manageFabButton();

                adapter = new BackupFileAdapter(this);
                adapter.setOptionClickedListener( this );
                recyclerView.setAdapter( adapter );
                recyclerView.setEmptyView( findViewById( R.id.ll_empty_view ) );
                recyclerView.setEmptyItemCount( 1 );
                // Listing starts only once writing is allowed; otherwise the answer arrives in
                // onRequestPermissionsResult, which calls init on a grant.
                if (Util.needWritePermission(this)) {
                        askWriteStorage();
                } else {
                        init();
                }//end if else
        }//end OnCreate

        /**
         * Points the view at the backup folder and creates that folder when it is missing. If the
         * folder can't be made, or storage isn't writable, a toast is shown and the activity
         * closes, so no load ever runs without a folder.
         */
        private void init() {
		// create backup folder if not there
		currentFolder = BACKUP_FOLDER;
		File backupFolder = new File(currentFolder);
		if(!backupFolder.exists()) {
			if(Util.isExternalStorageWritable()) {
				Util.log( "Trying to create backup folder: " + currentFolder );
				// mkdir creates only the last path segment, so the storage directory above it must
				// already exist.
				if(!backupFolder.mkdir()) {
					Toast.makeText(this, getString(R.string.backup_folder_creation_failed) + " " + currentFolder , Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} else {
				Toast.makeText(this, R.string.external_storage_not_available, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

                // collect all the backup files and display them to the user
                new LoadFilesHandler().execute();
        }//end init()

	/**
	 * item is being used to refer to the "up" in backup file manager in displaying the current folder content.
	 * the absolute path of the parent is referred as fullpath.
	 * @return the up parent folder representing {@link BackupFileModel}
	 */
	private BackupFileModel getUpItem() {
		// getParentFile is null at the file-system root; doInBackground checks for the root before
		// calling this. The up item uses the directory type, like folders, so clicking it
		// navigates to the parent; its size and time are 0.
		String path = new File(currentFolder).getParentFile().getAbsolutePath();
		return new BackupFileModel(++uniqueFileId, path, path, BackupFileModel.TYPE_DIRECTORY, 0, 0);
	}

        // ask user to allow writing to external storage
	private void askWriteStorage() {
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE  }, Util.REQ_PERM_WRITE_STORAGE);
	}//end askWriteStorage()

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == android.R.id.home) {
                        finish();
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }

        private void showPermissionExplanation() {
		// When no rationale should be shown after a denial, the system prompt won't appear again,
		// so the positive button opens the app's settings page instead of asking again.
		boolean neverAsk = !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.hint_write_storage_permission);
		builder.setPositiveButton(neverAsk ? R.string.go_to_settings : R.string.grant, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (neverAsk) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				} else {
					askWriteStorage();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling closes the screen, because nothing can be listed without the
				// permission.
				finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		// Keeps the user from dismissing the dialog without choosing, which would leave the screen
		// with neither the permission nor a listing.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}//end showPermissionExplanation()

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case Util.REQ_PERM_WRITE_STORAGE:
			// Only the first result is checked because exactly one permission is requested; an
			// interrupted request gives no result and is taken as a denial.
			if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
				showPermissionExplanation();
			} else {
				init();
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}//end switch
	}//end onRequestPermissionsResult()

        @Override
        public void onDirectoryClick(BackupFileModel item) {
                // Both folders and the up item arrive here. currentFolder changes before the
                // reload, so onPreExecute updates the path label and the FAB for the new folder.
                currentFolder = item._fullPath;
                Util.log( "onDirectoryClick(): " + currentFolder );
                // collect all the backup files and display them to the user
                new LoadFilesHandler().execute();
        }//end onDirectoryClick()

        @Override
        public void onBackupOptionClick(int operation, BackupFileModel item) {
                // Rename, restore and delete open a confirming dialog that calls back
                // onOptionBackup; share acts at once.
                switch (operation) {
                        case MODE_RENAME:
                                new BackupOptionsDialog( this, MODE_RENAME, item, this );
                                break;
                        case MODE_RESTORE:
                                new BackupOptionsDialog( this, MODE_RESTORE, item, this );
                                break;
                        case MODE_DELETE:
                                new BackupOptionsDialog( this, MODE_DELETE, item, this );
                                break;
                        case MODE_SHARE:
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("message/rfc822");
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Backup File!");
                                // A FileProvider content URI plus the read-grant flag lets the
                                // receiving app read the file. The authority must match the app's
                                // declared provider.
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
						this, "in.dalvidex.scoreboard", new File(item._fullPath)));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser( intent, getString( R.string.share ) ));
                                break;
                }//end switch
        }//end onBackupOptionClick()

        // task handles loading of files and displaying as items
        private class LoadFilesHandler extends AsyncTask<Integer, Integer, Integer> {

                private ProgressDialog progressDialog;
                /**
                 * Items built on the background thread. Each one is published by its index so
                 * onProgressUpdate adds it to the adapter on the UI thread; the list is cleared
                 * after the load.
                 */
                private ArrayList<BackupFileModel> backupFiles = new ArrayList<>();
                /*
                 * (non-Javadoc)
                 *
                 * @see android.os.AsyncTask#onPreExecute()
                 */
                @Override
                protected void onPreExecute() {
                        progressDialog = new ProgressDialog( BackupRestoreActivity.this );
                        progressDialog.setCanceledOnTouchOutside( false );
                        progressDialog.show();

                        // Runs after the caller has changed currentFolder, so the FAB shows
                        // add-backup only in the backup folder and home everywhere else.
                        manageFabButton();
			// Reset so the highest backup number is recomputed for the folder about to be listed.
			backupFileNumber = 0;
			tvCurrentFolder.setText(currentFolder);

                        // The old items are dropped before the new ones are published.
                        int count = adapter.getItemCount();
			adapter.clearItems();
			if(count > 0) {
				adapter.notifyItemRangeRemoved(0, count);
			}//end if

			super.onPreExecute();
		}//end onPreExecute()

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// Ids restart for each listing.
			uniqueFileId = 0;

			File folder = new File(currentFolder);
			File[] listOfFiles = null;
			if(folder.isDirectory()) {
				// The root has no parent to go up to, so -1 is published. onProgressUpdate then
				// refreshes the now-empty list, and nothing is listed.
				if(folder.getParentFile() == null) { // root is reached
					publishProgress( -1 );
					return 0;
				}//end if
				// The up item is always first and is published as index 0.
				backupFiles.add( getUpItem() );
				publishProgress( backupFiles.size() - 1 );
				// Keeps non-hidden, readable folders that are writable, and files that open as the
				// app's database. For each database file it raises backupFileNumber to the number
				// found after as many characters as the prefix has. For example, SccoreBkp_7 gives
				// 7, and a non-numeric suffix counts as 0.
				listOfFiles = folder.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						if(pathname == null)
							return false;
						if(pathname.getName().startsWith(".")) { // ignore files and folder with prefix '.'
							return false;
						}
						if(!pathname.canRead()) { // ignore unreadable files
							return false;
						}
						if(pathname.isDirectory() && pathname.canWrite()) { // allow writable folders
							return true;
						}//end if

						if(isDataBaseFile(pathname)) {
							// determine file number
							String name = pathname.getName();
							// A name no longer than the prefix has no suffix to parse, so it is
							// accepted without changing the number.
							if(name.length() > PREFIX_BACKUP_FILE.length()) {
								int number = 0;
								try {
									number = Integer.parseInt(name.substring(PREFIX_BACKUP_FILE.length()));
								} catch (NumberFormatException nfe) {
									// ignore..
								}
								if(number > backupFileNumber) {
									backupFileNumber = number;
								}
							}
							return true;
						}
						return false;
					}//end accept
				});//end listFiles()
			}//end if
			if(listOfFiles != null) {
				// sort based on file name
				Arrays.sort( listOfFiles, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						return o1.getName().compareTo( o2.getName() );
					}
				} );

				for(File itemFile : listOfFiles) {
					// determine file number
					String fName = itemFile.getName();
					// This matches the prefix anywhere in the name, but the number is always read
					// from the character position just after the prefix length.
					if(fName.contains(PREFIX_BACKUP_FILE)) {
						int number = 0;
						try {
							number = Integer.parseInt(fName.substring(PREFIX_BACKUP_FILE.length()));
						} catch (NumberFormatException nfe) {
							// ignore..
						}
						if(number > fileCounter) {
							fileCounter = number;
						}
					}
					BackupFileModel item = new BackupFileModel(
							++uniqueFileId,
							itemFile.getAbsolutePath(),
							fName,
							itemFile.isDirectory() ? BackupFileModel.TYPE_DIRECTORY : BackupFileModel.TYPE_FILE,
							itemFile.length(),
							itemFile.lastModified() );
                                        backupFiles.add(item);
                                        publishProgress( backupFiles.size() - 1 );
                                }//end for
                        }//end if
                        return adapter.getItemCount();
                }//end doInBackground()

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
                // Non-negative values are indexes into backupFiles; -1 is the root signal sent by
                // doInBackground.
                if(values[0] >= 0 )  {
					adapter.addItem(backupFiles.get(values[0]));
					Util.log( "Backup files: " + adapter.getItem( adapter.getItemCount() - 1 )._fullPath + ", inserted at : " + (adapter.getItemCount() - 1) );
					adapter.notifyItemInserted(adapter.getItemCount() - 1);
				} else {
					adapter.notifyDataSetChanged();
				}//end


		}//end onProgressUpdate()

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// Every item has already been handed to the adapter, so the task's own list can be
			// emptied.
			backupFiles.clear();
			super.onPostExecute( result );
		}//end onPostExecute()

		/**
		 * A file counts as a backup only if SQLite opens it read-only and a query on the games
		 * table returns every column in ScoreProvider.GameTable.ALL_COLUMN_KEYS. A missing column
		 * makes getColumnIndexOrThrow throw; that, or any other failure such as a non-database
		 * file or a missing table, returns false.
		 */
		private boolean isDataBaseFile(File pathname) {
			if(pathname == null) {
				return false;
			}
			SQLiteDatabase playDb = null;
			Cursor cursor = null;
			try {
				playDb = SQLiteDatabase.openDatabase( pathname.getPath(), null, SQLiteDatabase.OPEN_READONLY );
				if(playDb == null) {
					return false;
				}
				// check if it has proper tables
				cursor = playDb.query( true, "games", null, null, null, null, null, null, null );
				for(String column : ScoreProvider.GameTable.ALL_COLUMN_KEYS) {
					cursor.getColumnIndexOrThrow( column );
				}//end for

			} catch (IllegalArgumentException iae) {
				return false;
			} catch (SQLiteException sqle) {
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				// The database and cursor are closed on every path, including early returns from
				// the catch blocks.
				if(playDb != null) {
					playDb.close();
				}
				if(cursor != null) {
					cursor.close();
				}
			}//end finally

			return true;
		}//end isDataBaseFile()
	}//end task


	/**
	 * Called whenever currentFolder may have changed. In the backup folder the FAB creates a
	 * backup; anywhere else it returns to the backup folder and reloads. It does nothing before
	 * the FAB view is bound.
	 */
	private void manageFabButton() {
		if(addBackup == null) {
			return;
		}
		if(BACKUP_FOLDER.equals( currentFolder )) {
			addBackup.setImageResource( R.drawable.ic_backup_add );
			Util.log( "BkpRstrAct::manageFabButton() initializing add button" );
			addBackup.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!exportDb()) {
						Toast toast = Toast.makeText(BackupRestoreActivity.this, getString(R.string.backup_file_creation_failed), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                        }
                                }
                        } );
                } else {
                        addBackup.setImageResource( R.drawable.ic_home );
                        addBackup.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentFolder = BACKUP_FOLDER;
							Util.log( "BkpRstrAct::manageFabButton() going HOME" );
							// collect all the backup files and display them to the user
							new LoadFilesHandler().execute();
						}
					} );
				}
	}//end manageFabButton()

	/** function to prepare backup file. creates backup file and add to folder
	 * @return <tt>true</tt> if backup file is successfully created and <tt>false</tt> otherwise
	 */
	private boolean exportDb() {
		// check if there are any match results available
		Cursor cursor = DbOps.getPlayCursorForGameId( this, -1 );
		// No backup is made when the cursor from DbOps.getPlayCursorForGameId(this, -1) is empty;
		// the false result makes the FAB show its failure toast.
		int matches = cursor.getCount();
		cursor.close();
		if(matches == 0) {
			return false;
		}
		if(TextUtils.isEmpty(currentFolder)) {
			currentFolder = BACKUP_FOLDER;
		}

		// The live score.db file is copied byte for byte into the current folder.
		File source = new File(getDatabasePath( "score.db" ).getPath());
		// Pre-increment: with 4 as the highest existing number this writes SccoreBkp_5 and leaves
		// the counter at 5, so later taps produce 6, 7 and so on without a reload.
		String backupName = PREFIX_BACKUP_FILE + (++backupFileNumber);
                File destination = new File( currentFolder, backupName );
                try {
                        copyFile( source, destination );
                        // The new backup is appended at the end of the list rather than reloaded,
                        // so it sits after the sorted entries until the next load.
                        adapter.addItem( new BackupFileModel(++uniqueFileId, destination.getAbsolutePath(),
                                        destination.getName(), BackupFileModel.TYPE_FILE, destination.length(), destination.lastModified() ) );
                        adapter.notifyItemInserted( adapter.getItemCount() - 1 );
                        return true;
                } catch (NullPointerException | IOException e) {
                        return false;
                }//end
        }//end exportDb()

        /**
         * Copy source file to destination.
         *
         * @param src  input source file
         * @param dest resultant destination
         * @throws IOException and subclasses of it.
         */
        private void copyFile(File src, File dest) throws IOException {
                // FileOutputStream creates or truncates dest. A single transferFrom from offset 0
                // copies the source's size at the time of the call.
                FileInputStream fIn = new FileInputStream( src );
                FileOutputStream fOut = new FileOutputStream( dest );
                FileChannel fInChannel = fIn.getChannel();
                FileChannel fOutChannel = fOut.getChannel();
                try {
                        fOutChannel.transferFrom( fInChannel, 0, fInChannel.size() );
                } finally {
                        fIn.close();
                        fOut.close();
        			if(fInChannel != null) {
						fInChannel.close();
					}
					if(fOutChannel != null) {
						fOutChannel.close();
					}
				}//end finally
        }//end copyFile()

        /**
         * Restore complete database from the given backup file. backup file should have complete table.
         * @param fileName path of the backup file
         * @return <tt>true</tt> if the database was restored and <tt>false</tt> otherwise
         */
        private boolean restoreDB(String fileName) {
		// Copies the backup at fileName over the app's score.db.
		String dbName = getDatabasePath("score.db").getPath();
		File database = new File(dbName);
		File backup = new File(fileName);
		try {
			copyFile(backup, database);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}//end try catch
		return false;
	}//end restoreDB()

	/**
	 * Runs restoreDB off the UI thread behind a progress dialog. It reports only failure, with a
	 * toast, keeping the outcome in a field because the task's result type is Void.
	 */
	private class RestoreHandler extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		private String mFileName;
		private boolean result = false;

		public RestoreHandler(String fileName) {
			this.mFileName = fileName;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog( BackupRestoreActivity.this );
			progressDialog.setCanceledOnTouchOutside( false );
			progressDialog.show();
		}

		/**
		 * copy the backup file over the app database
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// The field is read in onPostExecute, where a parameter of the same name hides it;
			// hence this.result there.
			result = restoreDB(mFileName);
			return null;
		}//end doInBackground()

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute( result );
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			if(!this.result) {
				Toast.makeText( BackupRestoreActivity.this, getString(R.string.restore_fail), Toast.LENGTH_SHORT ).show();
			}
		}
	}//end task

	@Override
	public void onOptionBackup(int optionId, BackupFileModel item) {
		switch (optionId) {
			case MODE_RENAME: {
				// The position is taken before the item's path and time are changed below.
				int index = adapter.position( item );
				File backupFile = new File( item._fullPath );

				Util.log( "Dev : MODE_RENAME: name: " + item._name + ", path: " + item._fullPath );
				Util.log( "Dev : Before renaming " + backupFile.getAbsolutePath() + " at position " + index );
				// The file is renamed within its own folder to whatever item._name now holds; a
				// failed rename leaves the item untouched and shows a toast.
				if(!backupFile.renameTo( new File( backupFile.getParent(), item._name ) )) {
					Toast toast = Toast.makeText(this, R.string.rename_fail, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Keeps everything up to the last separator and appends the new name; for
					// example, /x/Sccore/SccoreBkp_3 named old becomes /x/Sccore/old. The shown
					// time is set to now.
					item._fullPath = item._fullPath.substring(0, item._fullPath.lastIndexOf( File.separator )) + File.separator + item._name;
					item._createTime = System.currentTimeMillis();
					Util.log( "Dev : After renaming " + item._fullPath + " at position " + index );
					adapter.updateItem( item );
					Util.log( "Dev : After updating " + adapter.getItem( index )._fullPath );
					// The list is notified only when the item was found in the adapter.
					if(index != -1) {
						adapter.notifyItemChanged( index );
					}//end if
				}
			}
			break;
			case MODE_RESTORE:
				new RestoreHandler( item._fullPath ).execute();
				break;
			case MODE_DELETE:
				Util.log( "Dev : Deleting " + item._fullPath);
				// The list changes only if the file was actually deleted; a failed delete gives no
				// message.
				boolean success = new File( item._fullPath ).delete();
				if (success) {
					// The index is read before removal so notifyItemRemoved gets the old position.
					int index = adapter.position( item );
					Util.log( "Dev : Backup deleted at position " + index );
					adapter.removeItem( item );
					if(index != -1) {
						adapter.notifyItemRemoved( index );
					}//end if
				}
				break;
		}//end switch
	}
}//end activity
