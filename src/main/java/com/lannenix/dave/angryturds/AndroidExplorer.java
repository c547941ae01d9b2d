/*
 * Lists the map files in one directory and lets the user pick one to load or save over, delete
 * one, or type a new name to save under. onCreate reads the mode and start directory from the
 * shared Global application object, sets up the title, button and filename field, clears the
 * result fields, and calls getDir to fill the list. getDir fills two lists side by side: display
 * names in item and full paths in path. onListItemClick reads both lists to open a confirm dialog.
 * A confirmed choice, or DoSave, writes the directory and file name into Global, calls
 * CloseExplorer(false) and finishes, while back or cancel calls CloseExplorer(true).
 */
package com.lannenix.dave.angryturds;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidExplorer extends ListActivity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Global global = (Global)getApplicationContext();

		/* === */

		setContentView( R.layout.explorer );
		myPath = (TextView)findViewById( R.id.path );
		dialogopen = false;

		TextView text = (TextView)findViewById( R.id.title );
		Button btn = (Button)findViewById( R.id.parent_button );

		// In load mode the bottom button cancels, and in save mode the same button saves;
		// DoParentButton makes the same split when it is pressed.
		switch ( global.mExplorerMode )
		{
			case Global.EXM_LOAD:
				text.setText( "Load Map" );
				btn.setText( "CANCEL" );
				break;

			case Global.EXM_SAVE:
				text.setText( "Save Map" );
				btn.setText( "SAVE" );
				break;

			default:
				break;
		}

		EditText et = (EditText)findViewById( R.id.edit_filename );

		if ( global.mExplorerMode == Global.EXM_SAVE )
		{
			et.setVisibility( View.VISIBLE );
			et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );

			// The name "Untitled" counts as no name, so the field starts empty instead of offering
			// it.
			if ( global.mExplorerInFile.equals( "Untitled" )  )
				et.setText( "" );
			else
				et.setText( global.mExplorerInFile );

			et.setOnKeyListener( new View.OnKeyListener()
				{
					public boolean onKey( View view, int keyCode, KeyEvent event )
					{
						Global global = (Global)getApplicationContext();

						boolean result = false;

						// Only the key-down half of Enter saves, so one press runs DoSave once;
						// returning true consumes the key.
						if ( ( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_ENTER ) )
						{
							DoSave();
							result = true;
						}

						return result;
					}
				} );
		}
		else
			et.setVisibility( View.GONE );

		// Cleared first, so a close that never reaches DoSave or a Yes answer leaves Global with
		// empty path and file.
		global.mExplorerPath = "";
		global.mExplorerFile = "";

		getDir( global.mExplorerInPath );
	}

	/* - */

	@Override
	public void onBackPressed()
	{
		Global global = (Global)getApplicationContext();

		// The icon bitmap is recycled before the activity goes away.
		FreeBitmapIcon();

		global.CloseExplorer( true );
		finish(); 		
	}

	/* - */

	List<String> item = null; 
	/**
	 * Full paths, added in the same step as the display names in item; the click handler looks
	 * both up by list position.
	 */
	List<String> path = null; 
	String root = "/sdcard"; 
	TextView myPath;	

	boolean dialogopen;

	/**
	 * The file last clicked; the dialog buttons read it later, after onListItemClick has returned.
	 */
	File file;
	/**
	 * Directory shown now, set by getDir; it is what DoSave and the Yes button hand back as the
	 * result path.
	 */
	String currPath;

	Bitmap iconBitmap = null;
	Drawable iconDrawable = null;

	/* ------- */

	public boolean PathIsRoot( String path )
	{
		int cnt = 0;

		int l = path.length();

		for( int i = 0; i < l; i++ )
		{
			if ( path.charAt( i ) == '/' )
				++cnt;
		}

		// Counts every slash in the path, so "/storage/emulated/0" (three slashes) is the root,
		// while "/storage/emulated/0/maps" (four) is not.
		return ( path.startsWith( "/storage/emulated/" ) && ( cnt == 3 ) );
	}

	/* ------- */

	public void DoParentButton( View view )
	{
		Global global = (Global)getApplicationContext();

		if ( global.mExplorerMode == Global.EXM_SAVE )
			DoSave();
		else
			onBackPressed();
	}

	/* ------- */

	public void DoSave()
	{
		Global global = (Global)getApplicationContext();

		EditText et = (EditText)findViewById( R.id.edit_filename );

		// Nothing happens unless both the current directory and the typed name are non-empty;
		// otherwise the explorer stays open.
		global.mExplorerPath = currPath;
		global.mExplorerFile = et.getText().toString();

		if ( !( global.mExplorerPath.isEmpty() ) && !( global.mExplorerFile.isEmpty() ) )
		{
			global.DoToast( "Saving Map ...", false, true, 20.0f );

			/* --- */

			global.CloseExplorer( false );
			finish(); 		
		}
	}

	/* ------- */

	private void getDir( String dirPath )
	{
		Global global = (Global)getApplicationContext();

		currPath = dirPath;

		String name = currPath;

		// Paths under /storage/emulated/ are shown relative to the storage root: for
		// "/storage/emulated/0/maps" the fourth slash is the one after "0", so the label reads "@
		// maps".
		if ( PathIsRoot( name ) == true )
		{
			myPath.setText( "@ [ROOT]" );
		}
		else
		{
			/* --- */

			if ( name.startsWith( "/storage/emulated/" ) )
			{
				int cnt = 0;

				int l = name.length();

				for( int i = 0; i < l; i++ )
				{
					if ( ( name.charAt( i ) == '/' ) && ( ++cnt == 4 ) )
					{
						name = name.substring( i + 1 );
						break;
					}
				}

				// The cut can only leave an empty name when the path ends at its fourth slash; in
				// that case the full path is shown instead.
				if ( name.isEmpty() )
					name = currPath;
			}

			/* --- */

			if ( name.charAt( 0 ) == '/' )
				name = name.substring( 1 );

			myPath.setText( "@ " + name );			
		}

		item = new ArrayList<String>();
		path = new ArrayList<String>();

		File f = new File( currPath );
		File[] files = f.listFiles(); 

		if ( files != null )
		{
			for ( int i = 0; i < files.length; i++ )
			{
				File file = files[i];

				name = file.getName();

				// Names starting with a dot are hidden entries and are skipped.
				if ( name.charAt( 0 ) == '.' )
					continue;

				// Directories are never added here. A file is listed only if CheckExtn accepts its
				// name against ExtnMap in load or save mode, and any other mode lists nothing.
				if ( !( file.isDirectory() ) )
				{
					boolean add = false;  

					switch ( global.mExplorerMode )
					{
						case Global.EXM_LOAD:
						case Global.EXM_SAVE:
							add = global.CheckExtn( name, global.ExtnMap() );
							break;

						default:
							break;
					}

					if ( add )
					{
						path.add( file.getPath() ); 
						item.add( name );
					}
				}
			}
		}

		if ( item.size() > 0 )
		{
			// Both lists are sorted case-insensitively, item by name and path by full path.
			Collections.sort( item,String.CASE_INSENSITIVE_ORDER );
			Collections.sort( path,String.CASE_INSENSITIVE_ORDER );

			/* --- */

			// Move entries ending in '/' in front of the first plain file entry

			int firstfile, pos;
			String itemName;
			String pathName;

			boolean flag = true;

			// Repeats until one pass moves nothing. Each move takes the first name ending in '/'
			// that comes after a plain name and puts it at that plain name's place: [a, b/, c]
			// becomes [b/, a, c]. The same move is made in path.
			while ( flag == true )
			{
				int l;

				flag = false;

				firstfile = pos = -1;

				for( int i = 0; i < item.size(); i++ )
				{
					itemName = item.get( i );

					l = itemName.length();

					if ( itemName.charAt( l - 1 ) == '/' )
					{
						pos = firstfile;

						// Move it to the position of the first file

						if ( pos != -1 )
						{
							item.remove( i );
							item.add( pos, itemName );

							pathName = path.get( i );

							path.remove( i );
							path.add( pos, pathName );

							// Start the examination over to position all items properly

							flag = true;
							break;
						}
					}
					else
					{
						if ( ( firstfile == -1 ) )
							firstfile = i;
					}
				}
			}
		}
		else
		{
			// The placeholder row has no matching entry in path, so the position check in
			// onListItemClick ignores a tap on it.
			item.add( "[NO FILES]" );
		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>( this, R.layout.explorer_row, item );
		setListAdapter( fileList );
	}

	/* ------- */

	public void CreateBitmapIcon( String file )
	{
		Global global = (Global)getApplicationContext();

		// Any earlier bitmap is freed first. If decoding fails, both icon fields end up null.
		FreeBitmapIcon();

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		iconBitmap = BitmapFactory.decodeFile( file, options );

		if ( iconBitmap == null )
			iconDrawable = null;
	}

	/* - */

	public void FreeBitmapIcon()
	{
		if ( iconBitmap != null )
		{
			iconBitmap.recycle();
			iconBitmap = null;
		}

		if ( iconDrawable != null )
			iconDrawable = null;
	}

	/* ------- */

	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
		Global global = (Global)getApplicationContext();

		// The dialogopen flag blocks a second dialog while one is up. The file dialog clears it
		// again through its dismiss listener.
		if ( ( position < path.size() ) && !( dialogopen ) )
		{
			String name = path.get( position );

			/* --- */

			if ( name != null )
			{
				file = new File( name );

				if ( file.isDirectory() )
				{
					if( file.canRead() )
					{
						// Opening a readable folder refills the list in place instead of starting
						// a new screen.
						getDir( path.get( position ) );
					}
					else
					{
						AlertDialog.Builder adb = new AlertDialog.Builder( this );
						adb.setIcon( R.drawable.icon );
						adb.setTitle( "[" + file.getName() + "] folder can't be read!" );

						adb.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which )
							{
							}
						} );

						adb.show();

						dialogopen = true;
					}
				}
				else
				{
					if ( global.mExplorerMode == Global.EXM_LOAD )
					{
					}

					AlertDialog.Builder adb = new AlertDialog.Builder( this );

					// The dialog uses the decoded icon when one exists and the app icon otherwise.
					if ( iconDrawable != null )
						adb.setIcon( iconDrawable );
					else
						adb.setIcon( R.drawable.icon );

					switch ( global.mExplorerMode )
					{
						case Global.EXM_LOAD:
							adb.setTitle( "Load ?-)" );
							break;

						case Global.EXM_SAVE:
							adb.setTitle( "Save ?-)" );
							break;

						default:
							break;
					}

					adb.setMessage( file.getName() );

					adb.setOnDismissListener( new DialogInterface.OnDismissListener()
					{
						public void onDismiss( DialogInterface dialog )
						{
							dialogopen = false;
						}
					} );

					adb.setPositiveButton( "Yes", new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int which )
						{
							Global global = (Global)getApplicationContext();

							// The result is the shown directory plus the chosen file's name, not
							// the file's full path.
							global.mExplorerPath = currPath;
							global.mExplorerFile = file.getName();

							dialog.dismiss();

							if ( !( global.mExplorerPath.isEmpty() ) && !( global.mExplorerFile.isEmpty() ) )
							{
								switch ( global.mExplorerMode )
								{
									case Global.EXM_LOAD:
										global.DoToast( "Loading Map ...", false, true, 20.0f );
										break;

									case Global.EXM_SAVE:
										global.DoToast( "Saving Map ...", false, true, 20.0f );
										break;

									default:
										break;
								}

								/* --- */

								global.CloseExplorer( false );
								AndroidExplorer.this.finish();
							}
						}
					} );

					adb.setNeutralButton( "No", new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int which )
						{
							/* --- */

							dialog.dismiss();
						}
					} );

					adb.setNegativeButton( "Delete", new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int which )
						{
							Global global = (Global)getApplicationContext();

							/* --- */

							dialog.dismiss();

							// After the file is deleted, getDir on the same directory rebuilds
							// both lists, so the row disappears.
							if ( ( file.exists() ) && ( file.isFile() ) )
							{
								global.DoToast( "Deleting Map ...", false, true, 20.0f );

								file.delete();
								getDir( currPath );
							}
						}
					} );

					adb.show();

					dialogopen = true;
				}
			}
		}
	}
}
