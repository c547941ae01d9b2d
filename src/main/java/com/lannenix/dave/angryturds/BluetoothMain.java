/*
 * Wraps Android Bluetooth for a two-player game. It collects nearby devices into parallel lists,
 * hands connection work to BluetoothChatService, and turns the two-letter messages that service
 * delivers into flags and calls on Global. The constructor runs InitBluetooth and then
 * OpenBluetooth, which builds the receiver, the poll runnable and both Handlers and registers the
 * receiver; CloseBluetooth unregisters it and stops polling. When discovery finishes, or fails to
 * start in doDiscovery, a Sync posts the poll runnable on handler, and the runnable reposts itself
 * every five seconds while mSyncActive holds. Outgoing data goes out only in the connected state,
 * and the Put/Get helpers pack and unpack values at an offset held in a one-element array that
 * they advance.
 */
package com.lannenix.dave.angryturds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.util.ArrayList;

public class BluetoothMain {

	private static final String TAG = "AT-BluetoothMain";

	Global			mGlobal			 	= null;

	public BluetoothChatService mChatService = null;
	
	private Runnable call				= null;
	
	private BroadcastReceiver	mReceiver	= null;
	private Handler				handler		= null;

	private Handler 			mHandler	= null;

	private Sync 				mSync		= null;

	/**
	 * The poll runnable reschedules itself only while this is true, so clearing it ends the loop
	 * after its current run.
	 */
	public	boolean				mSyncActive		= false;
	
	/**
	 * Keeps OpenBluetooth from registering the receiver twice and CloseBluetooth from
	 * unregistering one that is not registered, which Android rejects with
	 * IllegalArgumentException.
	 */
	private boolean				mReceiverRegistered = false;
	
	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_DEVICE_ADDR = 5;
	public static final int MESSAGE_TOAST = 6;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDR = "device_addr";
	public static final String TOAST = "toast";

	public 	String mConnectingDeviceName		= "";
	public  String mConnectedDeviceName			= "";
	public  String mConnectedDeviceAddr			= "";
	public  String mStatus						= "";
	/**
	 * These four lists run in parallel: index i describes the same device in each, so every add or
	 * clear must touch all four together.
	 */
	public ArrayList<BluetoothDevice> 	mDevices 	= null;
	public ArrayList<String> mOtherAddresses = null;
	public ArrayList<String> mOtherDevices 	= null;
	public ArrayList<Boolean> mOtherPaired 	= null;
	public	String	mThisBluetooth			= "";
	
	public	String	mBlueToothAddress		= "";

	/**
	 * A reusable two-byte buffer filled by SendBTMessage(String) for each two-character message,
	 * so it is overwritten on every such send.
	 */
	public	byte[]	mBTMsg					= new byte[2];
	
	/**
	 * InitBluetooth must run first because the receiver registered in OpenBluetooth reads and
	 * fills the device lists.
	 */
	public BluetoothMain (Global g) {
		mGlobal = g;
		
		InitBluetooth ();
		OpenBluetooth ();
	}
	
	/**
	 * Setting mSync to null lets the next finished or failed discovery start a new poll loop.
	 */
	public void InitBluetooth () {
		mDevices 		= new ArrayList<BluetoothDevice> ();
		mOtherAddresses = new ArrayList<String> ();
		mOtherDevices 	= new ArrayList<String> ();
		mOtherPaired 	= new ArrayList<Boolean> ();

		EraseDevicesLists ();

		mSync 			= null;
		mSyncActive		= false;
	}

	public void EraseDevicesLists () {
		mDevices.clear();
		mOtherAddresses.clear();
		mOtherDevices.clear();
		mOtherPaired.clear();
	}
	
	/**
	 * Returns true only when an adapter exists, is enabled and is both connectable and
	 * discoverable. Each failing step launches the matching system request and returns false, so
	 * the caller is expected to check again later.
	 */
	public boolean CheckBluetooth () {
		if (mGlobal.mBtAdapter == null) {
			String Msg = "No Bluetooth Installed!";
			mGlobal.DoToast (Msg, false, true, 20.f);
			return false;
		}

		if (!mGlobal.mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mGlobal.mMainActivity.startActivity(enableIntent);
			return false;
		} 

		if (mGlobal.mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
			mGlobal.mMainActivity.startActivity(discoverableIntent);
			return false;
		}
		return true;
	}
	
	public void OpenBluetooth () {
				
		// Requires mGlobal.mBtAdapter to be non-null; CheckBluetooth is the method here that tests
		// for a missing adapter.
		mThisBluetooth = mGlobal.mBtAdapter.getAddress();

		// Each helper object is created only while null, so reopening after CloseBluetooth reuses
		// the same receiver, runnable and handlers.
		if (mReceiver == null) {
			CreateBroadcastReceiver ();
		}

		if (call == null) {
			CreateBTRunnable ();
		}

		if (handler == null) {
			CreateBTHandler ();
		}
		
		if (mHandler == null) {
			CreateBTHandler2 ();
		}			
		// Register for broadcasts when a device is discovered
		if (!mReceiverRegistered) {
			// The same receiver is registered under two filters, so one onReceive handles both
			// found-device and discovery-finished broadcasts.
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			mGlobal.mMainActivity.registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mGlobal.mMainActivity.registerReceiver(mReceiver, filter);
			mReceiverRegistered = true;
		}

		// Initialize the BluetoothChatService to perform bluetooth connections
		if (mChatService == null) {
			// mHandler must exist before this line, since the service reports through it to the
			// switch built in CreateBTHandler2.
			mChatService = new BluetoothChatService (mGlobal, mGlobal.mMainActivity, mHandler);
		}

	}

	/**
	 * Clearing mSyncActive stops the poll loop, and clearing mSync lets a later discovery start it
	 * again. Resetting the flag allows OpenBluetooth to register the receiver again.
	 */
	public void CloseBluetooth () {

		if (mChatService != null) mChatService.stop();
		
		mSyncActive = false;
		mSync = null;
		
		if (mGlobal.mBtAdapter != null) mGlobal.mBtAdapter.cancelDiscovery();

		// Unregister broadcast listeners
		if (mReceiver != null && mReceiverRegistered) {
			mGlobal.mMainActivity.unregisterReceiver(mReceiver);
			mReceiverRegistered = false;
		}
	}
	
	public void StartBluetooth () {
        if (mChatService != null) {
          // Start the Bluetooth chat services
          mChatService.start();
        }
	}

	public void SetConnectedDevice (String name) {
		mConnectedDeviceName = name;
	}
	
	public void SetConnectedAddress (String addr) {
		mConnectedDeviceAddr = addr;
	}
	
	
	/**
	 * Only a bonded device is connected. An unbonded one sends the user back to the title view,
	 * clears the lists and opens the system Bluetooth settings so the devices can be paired.
	 */
	public void AttemptConnect (String address) {
		
		BluetoothDevice device = mGlobal.mBtAdapter.getRemoteDevice(address);
        boolean pair = (device.getBondState() == BluetoothDevice.BOND_BONDED);
        
		// If the remote device has been paired with this device, then connect
		if (pair) {
			
			String Msg = "Attempting Connection!";
			mGlobal.DoToast (Msg, false, true, 18.f);
			
			// Cancel discovery because it's costly and we're about to connect
			mGlobal.mBtAdapter.cancelDiscovery();
		
			mChatService.connect(device, true);

			mGlobal.RequestSample (Global.SFX_DINGDONG1, false);
			mGlobal.mNoRingRing = 1;
			
		} else {
			String Msg = "Please Pair The Two Devices!";
			mGlobal.DoToast (Msg, false, true, 18.f);
			mGlobal.RequestSample (Global.SFX_WRONG1, false);
			mGlobal.ChangeView(Global.VIEW_TITLE);
			EraseDevicesLists ();
			mGlobal.mFreeScrollButtons = true;
		  	Intent intent = new Intent();
		  // goes to the main bluetooth settings activity
		  	intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		  	// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
		  	// and out of the recent-apps list.
		  	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		  	intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		  	mGlobal.mMainActivity.startActivity(intent);
		} 
	}

    public void setStatus(String Msg) {
        mStatus = Msg;
    }

	public void CreateBroadcastReceiver () {
		
	        // The BroadcastReceiver that listens for discovered devices and
	        // starts the sync task when discovery is finished
		
	    mReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive (Context context, Intent intent) {
	            String action = intent.getAction();

	            // When discovery finds a device
	            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	                // Get the BluetoothDevice object from the Intent
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                String DeviceName =	device.getName();
	                String DeviceAddr = device.getAddress();

		            boolean found = false;
		            boolean newpaired = false;
	                
	                // Devices without a name, either null or the literal text "null", are treated
	                // as already listed and skipped. A repeated address is also skipped, so each
	                // device appears once per scan.
	                if (DeviceName == null || DeviceName.equals("null")) {
	                	found = true;
	                } else {
		                for (int i=0; i < mOtherAddresses.size(); i++) {
		                	String addr = mOtherAddresses.get(i);
		                	if (addr.equals (DeviceAddr)) {
		                		found = true;
		                		break;
		                	}
		                }
	                }
	                
	                // Bonded devices are appended and unbonded ones go to the front. For example,
	                // finding bonded A, then unbonded B, then bonded C yields the order B, A, C.
	                if (!found) {
		            	newpaired = (device.getBondState() == BluetoothDevice.BOND_BONDED);
		            	if (newpaired) {
		            		mDevices.add (device);
		            		mOtherAddresses.add (DeviceAddr);
		            		mOtherDevices.add (DeviceName);
		            		mOtherPaired.add (newpaired);

		            	} else {
		            		mDevices.add(0, device);
		            		mOtherAddresses.add(0, DeviceAddr);
		            		mOtherDevices.add(0, DeviceName);
		            		mOtherPaired.add(0, newpaired);
		            	}
		            }
	            // When discovery is finished, start the sync task and report the result
	            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	
	        		// The poll loop is started only if mSync is null, which CloseBluetooth resets.
	        		// A later discovery therefore does not start a second loop.
	        		if (mSync == null) {
	        			mSyncActive = true;
	        			mSync = new Sync (call, 1000);
	        		}

	        		// Discovery results are reported only on the title view; a non-empty list
	        		// triggers BtnAdd(false).
	        		if (mGlobal.mView == Global.VIEW_TITLE) {
						String Msg = "... Discovery Finished!";
						mGlobal.DoToast(Msg, false, false, 18.f);

						if (mDevices.size() == 0) {
		                	Msg = "No Devices Found!";
		                	mGlobal.DoToast (Msg, false, true, 18.f);
						} else {
							mGlobal.BtnAdd(false);
						}
	        		}
	            }
	        }
	    };
	}
	
	/**
	 * Building a Sync schedules its task on handler. removeCallbacks first drops any pending post
	 * of the same runnable, so the loop is never queued twice.
	 */
	public class Sync {
		Runnable task;

		public Sync (Runnable task, long time) {
			this.task = task;
			handler.removeCallbacks (task);
			handler.postDelayed (task, time);
		}
	}
	
	/**
	 * Each run runs DeviceIsConnected in the connected state, and DeviceIsListening in the none or
	 * listen state when not connected. It reposts itself after 5000 ms; once mSyncActive is false
	 * or the service is null, no repost happens and the loop stops.
	 */
	public	void	CreateBTRunnable () {
		call = new Runnable() {  
	        public void run() {  
	        	boolean Connected = false;
	        	if (mSyncActive && mChatService != null) {
	        		int state = mChatService.getState();
	        		// 3 = connected
	        		if (state == BluetoothChatService.STATE_CONNECTED) {
	        			Connected = DeviceIsConnected ();
	        		} 

	        		// 0 = none, 1 = listening
		        	if (!Connected && (state == BluetoothChatService.STATE_NONE || state == BluetoothChatService.STATE_LISTEN)) {
		        		DeviceIsListening ();
		        	}

	        		handler.postDelayed (this, 5000);
	        	}
	        }  

	        public boolean DeviceIsConnected () {
	        	return false;
	        }
	        
	        public void DeviceIsListening () {
	        	
	        }
	    };
	}
	
	/**
	 * The lists are cleared first so they hold only this scan's results, and a running scan is
	 * cancelled so discovery restarts from scratch.
	 */
	public void doDiscovery () {

		EraseDevicesLists ();

		String Msg = "Discovering Devices! Please Wait ...";
		mGlobal.DoToast (Msg, false, true, 18.f);
		
		// If we're already discovering, stop it
		if (mGlobal.mBtAdapter.isDiscovering()) {
			mGlobal.mBtAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		boolean discover = mGlobal.mBtAdapter.startDiscovery();

		// When startDiscovery reports failure, the poll loop is started here rather than in the
		// receiver's discovery-finished branch.
		if (!discover) {
    		if (mSync == null) {
       			mSyncActive = true;
       			mSync = new Sync (call, 1000);
       		}
		}
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper; Sync and the poll runnable
	 * post onto it.
	 */
	public void CreateBTHandler () {
		handler = new Handler ();			
	}
	
	public void CreateBTHandler2 () {
	        // Translates BluetoothChatService messages. For MESSAGE_STATE_CHANGE the new state is
	        // in arg1, and reaching connected or none while on VIEW_ADD fades back to the title.
	        mHandler = new Handler () {
	        	
	            @Override
	            public void handleMessage (Message msg) {

	            	switch (msg.what) {
	                case MESSAGE_STATE_CHANGE:
	                    switch (msg.arg1) {
	                    case BluetoothChatService.STATE_CONNECTED:		// connected
	                    	// No separator is added, so a device named "Phone" gives the status
	                    	// "ConnectedPhone".
	                    	setStatus("Connected" + mConnectedDeviceName);
	                    	if (mGlobal.mView == Global.VIEW_ADD) {
	    	                	mGlobal.FadeScreen (0, 0.f, Global.FSE_TITLE);	                    			
	                    	}
	                        break;
	                    case BluetoothChatService.STATE_CONNECTING:		// connecting
	                        setStatus("Connecting" + mConnectingDeviceName);
	                        break;
	                    case BluetoothChatService.STATE_LISTEN:		// listening
	                        setStatus("Not ... Connected");
	                        break;
	                    case BluetoothChatService.STATE_NONE:		// none
	                        setStatus("Not Connected");
	                    	if (mGlobal.mView == Global.VIEW_ADD) {
	    	                	mGlobal.FadeScreen (0, 0.f, Global.FSE_TITLE);	                    			
	                    	}
	                        break;
	                    }
	                    break;
	                case MESSAGE_WRITE:
	                    byte[] writeBuf = (byte[]) msg.obj;
	                    // construct a string from the buffer
	                    String writeMessage = new String(writeBuf);
	                    break;
	                case MESSAGE_READ:
	                    byte[] rb = (byte[]) msg.obj;
	                	BTMessageReceived (rb);
	                    break;
	                case MESSAGE_DEVICE_NAME:
	                    // save the connected device's name
	                	SetConnectedDevice (msg.getData().getString(DEVICE_NAME));
	                    String Msg = "Connected " + mConnectedDeviceName;
	                    mGlobal.DoToast (Msg, false, true, 18.f);
	                    break;
	                case MESSAGE_DEVICE_ADDR:
	                    // save the connected device's address
	                	SetConnectedAddress (msg.getData().getString(DEVICE_ADDR));
	                	// mBlueToothAddress mirrors the newly stored connected address.
	                	mBlueToothAddress = mConnectedDeviceAddr;
	                	break;
	                case MESSAGE_TOAST:
	                	String ms = msg.getData().getString(TOAST);
	                	mGlobal.DoToast (ms, false, true, 18.f);
	                	break;
	                }
	            }
	        };
	   }

		/**
		 * Dispatches on the first two bytes read as ASCII, so msg must hold at least two bytes,
		 * and at least three for PS and SS, which take a sample number from msg[2]. Pairs not
		 * listed are ignored.
		 */
		public void BTMessageReceived (byte[] msg) {

			if (msg [0] == 'T' && msg [1] == 'M') {
	        	// turd mesh
				if (mGlobal.mTurdMesh != null) {
					mGlobal.mTurdMesh.RcvdBTTurdMesh (msg);
				}

			} else if (msg [0] == 'T' && msg [1] == 'S') {
	        	// turd smoke
				if (mGlobal.mTurdMesh != null) {
					mGlobal.mTurdMesh.mTurdSmoke [1] = 5;
				}

			} else if (msg [0] == 'P' && msg [1] == 'S') {
	        	// play sfx
	            mGlobal.RequestSample (msg [2], false);
	        } else if (msg [0] == 'S' && msg [1] == 'S') {
	        	// stop sfx
	            mGlobal.StopSample (msg [2]);
	        } else if (msg [0] == 'S' && msg [1] == '1') {
	        	// start two player game
	        	if (mGlobal.mIsRegistered) {
		            // mStartTwoPlayer records which start message came in: 1 for S1, 2 for S2.
		            mGlobal.mStartTwoPlayer = 1;	        		
	        	} else {
	        		mGlobal.SendMessage (4);
	        	}

	        } else if (msg [0] == 'S' && msg [1] == '2') {
	        	// start two player game
	        	if (mGlobal.mIsRegistered) {
		            mGlobal.mStartTwoPlayer = 2;	        		
	        	} else {
	        		mGlobal.SendMessage (4);
	        	}

	        } else if (msg [0] == 'S' && msg [1] == 'T') {
	        	// stop two player game
	        	mGlobal.EndTwoPlayerGame ();
	        	
	        } else if (msg [0] == 'W' && msg [1] == '2') {
	        	//  two player game opponent won
	        	mGlobal.mTwoPlayerWon = true;
	        	
	        } else if (msg [0] == 'L' && msg [1] == '2') {
	        	//  two player game opponent lost
	        	mGlobal.mTwoPlayerLost = true;
	        	
	        } else if (msg [0] == 'D' && msg [1] == '2') {
	        	//  two player game draw
	        	mGlobal.mTwoPlayerDraw = true;
	        	
	        } else if (msg [0] == 'E' && msg [1] == '1') {
	        	//  two player game end
	        	mGlobal.mTwoPlayerEnd1 = true;
	        	
	        } else if (msg [0] == 'E' && msg [1] == '2') {
	        	//  two player game end
	        	mGlobal.mTwoPlayerEnd2 = true;
	        }

		}
	
		/**
		 * Each char is cast to byte, keeping only its low eight bits. For example, "TS" becomes
		 * {84, 83}, and two-character texts reuse mBTMsg instead of allocating.
		 */
		public void SendBTMessage (String text) {

			int len = text.length ();

			if (len == 2) {
				mBTMsg [0] = (byte) text.charAt (0);
				mBTMsg [1] = (byte) text.charAt (1);
				SendBTMessage (mBTMsg);
				
			} else {
				byte[] msg = new byte [len];
				
				for (int i = 0; i < len; i++) {
					msg [i] = (byte) text.charAt (i);
				}
				
				SendBTMessage (msg);
			}
		}

	    /**
	     * Drops the message without notice unless the service reached through
	     * mGlobal.mBluetoothMain exists and is connected.
	     */
	    public void SendBTMessage (byte[] msg) {
	        // Check that we're actually connected before trying anything
	    	if (mGlobal.mBluetoothMain.mChatService != null) {
	    		if (mGlobal.mBluetoothMain.mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
	    			mGlobal.mBluetoothMain.mChatService.write(msg, true);
	    		} 
	    	} 
	    }
	    
	    /**
	     * Writes at start[0] and advances it by the text length, so consecutive Put calls lay
	     * fields end to end. The caller must size msg; writing past its end throws
	     * ArrayIndexOutOfBoundsException.
	     */
	    public	void	PutBTMsgString (byte[] msg, String s, int[] start) {
			int len = s.length();

			for (int i=0; i < len; i++) {
				msg [start[0]+i] = (byte) s.charAt (i);
			}

			start[0] += len;
	    }

	    /**
	     * Writes 16 floats, advancing start[0] by 64 bytes.
	     */
	    public	void	PutBTMsgMatrix (byte[] msg, float[] f, int[] start) {
			for (int i=0; i < 16; i++) {
				PutBTMsgFloat (msg, f [i], start);
			}
	    }

	    /**
	     * Writes 3 floats, advancing start[0] by 12 bytes.
	     */
	    public	void	PutBTMsgVec3 (byte[] msg, float[] f, int[] start) {
			for (int i=0; i < 3; i++) {
				PutBTMsgFloat (msg, f [i], start);
			}
	    }

	    /**
	     * Stores the float's IEEE bits low byte first. For example, 1.0f has bits 0x3F800000 and
	     * is written as 00 00 80 3F, after which start[0] grows by 4.
	     */
	    public	void	PutBTMsgFloat (byte[] msg, float f, int[] start) {
	        
	        int intbits = Float.floatToIntBits (f);
	        
	        msg [start[0]] = (byte) (intbits & 0xff);
	        msg [start[0]+1] = (byte) ((intbits >> 8) & 0xff);
	        msg [start[0]+2] = (byte) ((intbits >> 16) & 0xff);
	        msg [start[0]+3] = (byte) ((intbits >> 24) & 0xff);
	        
	        start[0] += 4;
	    }

	    /**
	     * Only the low eight bits are kept, so 300 is written as 44.
	     */
	    public	void	PutBTMsgByte (byte[] msg, int b, int[] start) {
	        
	        msg [start[0]] = (byte) (b & 0xff);
	        
	        start[0] += 1;
	    }

	    /**
	     * Reads 16 floats, or 64 bytes, matching the layout PutBTMsgMatrix writes.
	     */
	    public	void	GetBTMsgMatrix (byte[] msg, float[] f, int[] start) {
			for (int i=0; i < 16; i++) {
				f [i] = GetBTMsgFloat (msg, start);
			}
	    }

	    /**
	     * Reads 3 floats, or 12 bytes, matching PutBTMsgVec3.
	     */
	    public	void	GetBTMsgVec3 (byte[] msg, float[] f, int[] start) {
			for (int i=0; i < 3; i++) {
				f [i] = GetBTMsgFloat (msg, start);
			}
	    }

		/**
		 * Reverses PutBTMsgFloat. Masking with 0xff stops sign extension, so a byte of -128
		 * contributes 128, and because the shifted parts never overlap, adding them equals OR-ing
		 * them.
		 */
		public	float	GetBTMsgFloat (byte[] msg, int[] start) {
			
	        int b4 = msg [start[0]+3] & 0xff;
	        int b3 = msg [start[0]+2] & 0xff;
	        int b2 = msg [start[0]+1] & 0xff;
	        int b1 = msg [start[0]] & 0xff;

	        b4 = b4 << 24;
	        b3 = b3 << 16;
	        b2 = b2 << 8;

	        int intbits = b4 + b3 + b2 + b1;
	        
	        start[0] += 4;

	        return Float.intBitsToFloat (intbits);
		}

		/**
		 * Masking makes the result range 0 to 255 rather than a signed byte.
		 */
		public	int		GetBTMsgByte (byte[] msg, int[] start) {
			
	        int b = msg [start[0]] & 0xff;

	        start[0] += 1;

	        return b;
		}
}
