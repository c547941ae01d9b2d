/*
 * Keeps at most one Bluetooth RFCOMM link to another device for a two-player game. It listens for
 * incoming links on a secure and an insecure service record at the same time, and dials out with
 * ConnectThread. Whichever side connects first hands its socket to connected(), which stops the
 * other threads and starts ConnectedThread to read and write. mState moves through NONE, LISTEN,
 * CONNECTING and CONNECTED; each change made by setState is posted to the Handler, along with read
 * data, written data, device name and address, and toasts. Methods that change threads or state
 * synchronize on the service instance.
 */
package com.lannenix.dave.angryturds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothChatService
{
	/* === */

	private static final String TAG = "AT-BluetoothChatService";

	private static final String NAME_SECURE = "AngryTurdsBluetoothSecure";
	private static final String NAME_INSECURE = "AngryTurdsBluetoothInsecure";

	/**
	 * The listening side and the dialing side must use the same UUID, secure with secure and
	 * insecure with insecure, or the link is never found.
	 */
	private static final UUID MY_UUID_SECURE = UUID.fromString( "9c598dc8-0f51-11e8-b642-0ed5f89f718b" );
	private static final UUID MY_UUID_INSECURE = UUID.fromString( "9c598f80-0f51-11e8-b642-0ed5f89f718b" );

	/* --- */

	Global mGlobal = null;

	/* --- */

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;

	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;

	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	/**
	 * Current link state; only the four STATE_ values below are stored. Code that changes it holds
	 * the service's lock.
	 */
	private int mState;

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/* ==== */

	public BluetoothChatService( Global global, Context context, Handler handler )
	{
		mGlobal = global;

		/* --- */

		mSecureAcceptThread = null;
		mInsecureAcceptThread = null;

		mConnectThread = null;
		mConnectedThread = null;

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	/* ------- */

	private synchronized void setState( int state )
	{
		mState = state;
		// The new state travels in arg1 of a MESSAGE_STATE_CHANGE message, with arg2 set to -1.
		mHandler.obtainMessage( BluetoothMain.MESSAGE_STATE_CHANGE, state, -1 ).sendToTarget();
	}

	public synchronized int getState()
	{
		return mState;
	}

	/* ------- */

	public synchronized void start()
	{
		// Only acts from STATE_NONE; in any other state the call does nothing, so a dropped or
		// failed link resets the state first.
		if ( getState() == STATE_NONE )
		{
			// Any dial or live link is dropped before listening. Accept threads are created only
			// when missing, so a listener that is already running is kept.
			if ( mConnectThread != null )
			{
				mConnectThread.cancel();
				mConnectThread = null;
			}

			if ( mConnectedThread != null )
			{
				mConnectedThread.cancel();
				mConnectedThread = null;
			}

			setState( STATE_LISTEN );

			if ( mSecureAcceptThread == null )
			{
				mSecureAcceptThread = new AcceptThread( true );
				mSecureAcceptThread.start();
			}

			if ( mInsecureAcceptThread == null )
			{
				mInsecureAcceptThread = new AcceptThread( false );
				mInsecureAcceptThread.start();
			}
		}
	}

	/* - */

	public synchronized void stop()
	{
		// All four threads are cancelled. Because the state ends as NONE, a later start() sets up
		// listening again.
		if ( mConnectThread != null )
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if ( mConnectedThread != null )
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if ( mSecureAcceptThread != null )
		{
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}

		if ( mInsecureAcceptThread != null )
		{
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}

		setState( STATE_NONE );
	}

	/* ------- */

	public synchronized void connect( BluetoothDevice device, boolean secure )
	{
		// A pending dial is cancelled only while CONNECTING. A live link is dropped whatever the
		// state, so each call leaves exactly one new dial running.
		if ( mState == STATE_CONNECTING )
		{
			if ( mConnectThread != null )
			{
				mConnectThread.cancel();
				mConnectThread = null;
			}
		}

		if ( mConnectedThread != null )
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread( device, secure );
		mConnectThread.start();

		setState( STATE_CONNECTING );
	}

	/* - */

	public synchronized void disconnect()
	{
		// Forcing NONE is what lets start() act: it then cancels the link thread and listens
		// again.
		mState = STATE_NONE;
		start();
	}

	/* ------- */

	public synchronized void connected( BluetoothSocket socket, BluetoothDevice device, final String socketType )
	{

		/* --- */

		if ( mConnectThread != null )
		{
			// When an AcceptThread calls this, its own server socket is closed here too; its loop
			// then ends because the state is CONNECTED.
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if ( mConnectedThread != null )
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if ( mSecureAcceptThread != null )
		{
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}

		if ( mInsecureAcceptThread != null )
		{
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}

		/* --- */

		mConnectedThread = new ConnectedThread( socket, socketType );
		mConnectedThread.start();

		/* --- */

		Message msg = mHandler.obtainMessage( BluetoothMain.MESSAGE_DEVICE_NAME );
		Bundle bundle = new Bundle();
		bundle.putString( BluetoothMain.DEVICE_NAME, device.getName() );
		msg.setData( bundle );
		mHandler.sendMessage( msg );

		/* --- */

		msg = mHandler.obtainMessage( BluetoothMain.MESSAGE_DEVICE_ADDR );
		bundle = new Bundle();
		bundle.putString( BluetoothMain.DEVICE_ADDR, device.getAddress() );
		msg.setData( bundle );
		mHandler.sendMessage( msg );

		/* --- */

		setState( STATE_CONNECTED );

		/* --- */

		// Sound only when no ring is being suppressed
		if ( mGlobal.mNoRingRing == 0 )
			mGlobal.RequestSample( Global.SFX_RINGRING1, false );
		else
			--mGlobal.mNoRingRing;
	}

	/* ------- */

	public void write( byte[] out, boolean flush )
	{
		ConnectedThread r;

		synchronized ( this )
		{
			if ( mState != STATE_CONNECTED )
				return;

			// The link thread is taken under the lock and written to outside it, so a slow write
			// does not hold up state changes. When not connected, the bytes are dropped without
			// any error.
			r = mConnectedThread;
		}

		r.write( out, flush );
	}

	/* ------- */

	private void connectionFailed()
	{
		/* --- */

		Message msg = mHandler.obtainMessage( BluetoothMain.MESSAGE_TOAST );
		Bundle bundle = new Bundle();
		bundle.putString( BluetoothMain.TOAST, "Please Connect Devices The Other Way Round!" );
		msg.setData( bundle );
		mHandler.sendMessage( msg );

		/* --- */

		// Only the dial still pending goes back to listening; one cancelled by a link or by a newer
		// dial does not
		if ( Thread.currentThread() == mConnectThread )
			mState = STATE_NONE;
		BluetoothChatService.this.start();

		// The suppression counter is reset, so the next link made rings again.
		mGlobal.mNoRingRing = 0;
		mGlobal.RequestSample( Global.SFX_DAVE1, false );
	}

	/* - */

	private void connectionLost()
	{
		if ( mGlobal.mBluetoothMain != null )
		{
			// The connected device name and address are cleared on the main screen if it exists.
			mGlobal.mBluetoothMain.SetConnectedDevice( "" );
			mGlobal.mBluetoothMain.SetConnectedAddress( "" );
		}

		/* --- */

		Message msg = mHandler.obtainMessage( BluetoothMain.MESSAGE_TOAST );
		Bundle bundle = new Bundle();
		bundle.putString( BluetoothMain.TOAST, "Connection Lost!" );
		msg.setData( bundle );
		mHandler.sendMessage( msg );

		/* --- */

		// Likewise only the link still current, not one that a stop or a newer link cancelled
		if ( Thread.currentThread() == mConnectedThread )
			mState = STATE_NONE;
		BluetoothChatService.this.start();

		// The two-player game is ended whenever the link drops.
		mGlobal.EndTwoPlayerGame();
		mGlobal.RequestSample( Global.SFX_SHUTDOOR1, false );
	}

	/* ------- */

	private class AcceptThread extends Thread
	{
		/* === */

		private final BluetoothServerSocket mmServerSocket;
		private String mSocketType;

		/* ==== */

		public AcceptThread( boolean secure )
		{
			/* --- */

			BluetoothServerSocket tmp = null;
			// The label is used in the thread name and is passed on to connected() as the socket
			// type.
			mSocketType = secure ? "Secure" : "Insecure";

			try
			{
				if ( secure )
					tmp = mAdapter.listenUsingRfcommWithServiceRecord( NAME_SECURE, MY_UUID_SECURE );
				else
					tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord( NAME_INSECURE, MY_UUID_INSECURE );
			}
			catch ( IOException e )
			{
			}

			// Stays null if the listen call failed; run then returns at once and cancel skips it.
			mmServerSocket = tmp;
		}

		/* - */

		public void run()
		{
			/* --- */

			BluetoothSocket socket = null;

			setName( "AcceptThread" + mSocketType );

			if ( mmServerSocket != null )
			{
				// accept() blocks until a peer arrives. An IOException, including the one caused
				// when cancel closes the server socket, ends the thread.
				while ( mState != STATE_CONNECTED )
				{
					try
					{
						socket = mmServerSocket.accept();
					}
					catch ( IOException e )
					{
						break;
					}

					if ( socket != null )
					{
						synchronized ( BluetoothChatService.this )
						{
							// In LISTEN or CONNECTING the socket is handed to connected(). In NONE
							// or CONNECTED a link is either unwanted or already in use, so the
							// extra socket is closed.
							switch ( mState )
							{
								case STATE_LISTEN:
								case STATE_CONNECTING:
									connected( socket, socket.getRemoteDevice(), mSocketType );
									break;

								case STATE_NONE:
								case STATE_CONNECTED:
									try
									{
										socket.close();
									}
									catch ( IOException e )
									{
									}
									break;
							}
						}
					}
					else
					{
						// A null socket from accept lowers the ring suppression counter by one.
						mGlobal.mNoRingRing--;
					}
				}
			}
		}

		/* - */

		public void cancel()
		{
			/* --- */

			try
			{
				if ( mmServerSocket != null )
					mmServerSocket.close();
			}
			catch ( IOException e )
			{
			}
		}
	}

	/* ------- */

	private class ConnectThread extends Thread
	{
		/* === */

		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private String mSocketType;

		/* ==== */

		public ConnectThread( BluetoothDevice device, boolean secure )
		{
			/* --- */

			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";

			try
			{
				if ( secure )
					tmp = device.createRfcommSocketToServiceRecord( MY_UUID_SECURE );
				else
					tmp = device.createInsecureRfcommSocketToServiceRecord( MY_UUID_INSECURE );
			}
			catch ( IOException e )
			{
			}

			mmSocket = tmp;
		}

		/* - */

		public void run()
		{
			/* --- */

			setName( "ConnectThread" + mSocketType );
			// Discovery is stopped before dialing, because a running device scan slows the
			// connection.
			mAdapter.cancelDiscovery();

			try
			{
				// Blocks until the peer accepts or the attempt fails. On failure the socket is
				// closed and connectionFailed goes back to listening.
				mmSocket.connect();
			}
			catch ( IOException e )
			{
				try
				{
					mmSocket.close();
				}
				catch ( IOException e2 )
				{
				}

				connectionFailed();
				return;
			}

			synchronized ( BluetoothChatService.this )
			{
				// The field is cleared under the lock first, so connected() does not cancel this
				// thread and close the socket it is about to hand over.
				mConnectThread = null;
			}

			connected( mmSocket, mmDevice, mSocketType );
		}

		/* - */

		public void cancel()
		{
			/* --- */

			try
			{
				mmSocket.close();
			}
			catch ( IOException e )
			{
			}
		}
	}

	/* ------- */
	
	private class ConnectedThread extends Thread
	{
		/* === */

		private BluetoothSocket mmSocket = null;

		private InputStream mmInStream = null;
		private OutputStream mmOutStream = null;

		/* ==== */

		public ConnectedThread( BluetoothSocket socket, String socketType )
		{
			/* --- */

			mmSocket = socket;

			/* --- */

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			/* --- */

			try
			{
				// If this fails, the stream fields stay null.
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}
			catch ( IOException e )
			{
			}

			/* --- */

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		/* - */

		public void run()
		{
			/* --- */

			int bytes;

			while( true )
			{
				try
				{
					// Each read gets its own 1024-byte array, which the posted message keeps; only
					// the first arg1 bytes of obj belong to that message. An IOException from a
					// drop or close ends the loop.
					byte[] buffer = new byte[1024];
					bytes = mmInStream.read( buffer );
					mHandler.obtainMessage( BluetoothMain.MESSAGE_READ, bytes, -1, buffer ).sendToTarget();
				}
				catch ( IOException e )
				{
					// A lost link resets to NONE and listens again. The extra start() has no
					// effect unless the state is NONE, and any RuntimeException it throws is
					// ignored.
					connectionLost();

					try
					{
						start();
					}
					catch ( RuntimeException run_failed )
					{
					}

					break;
				}
			}
		}

		/* - */

		public void write( byte[] buffer, boolean flush )
		{
			/* --- */

			boolean error = false;

			try
			{
				mmOutStream.write( buffer );

				// Each buffer written is echoed to the Handler as MESSAGE_WRITE, with the buffer
				// as obj.
				mHandler.obtainMessage( BluetoothMain.MESSAGE_WRITE, -1, -1, buffer ).sendToTarget();
			}
			catch ( IOException e )
			{
				error = true;
			}

			if ( !( error ) )
			{
				try
				{
					// The stream is flushed only when the write succeeded; a failed write is
					// dropped without any report.
					mmOutStream.flush();
				}
				catch ( IOException e )
				{
				}
			}
		}

		/* - */

		public void cancel()
		{
			/* --- */

			try
			{
				mmSocket.close();
			}
			catch ( IOException e )
			{
			}
		}

		/* - */

		public void resetConnection()
		{

			// The input stream, output stream and socket are closed in that order, each set to
			// null afterwards; any exception while closing is ignored.
			if ( mmInStream != null )
			{
				try
				{
					mmInStream.close();
				}
				catch ( Exception e )
				{
				}

				mmInStream = null;
			}

			if ( mmOutStream != null )
			{
				try
				{
					mmOutStream.close();
				}
				catch ( Exception e )
				{
				}

				mmOutStream = null;
			}

			if ( mmSocket != null )
			{
				try
				{
					mmSocket.close();
				}
				catch ( Exception e )
				{
				}

				mmSocket = null;
			}
		}
	}

	/* ==== */
}
