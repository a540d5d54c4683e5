/*
 * Saves and loads the game's data as one record, ID 1, in a device record store through the MIDP
 * RMS API. A session is open(true) or open(false), then a run of typed reads or writes, then
 * close(). Writes are buffered in memory and stored on close, while reads come from the record
 * loaded at open, so reads must follow the order and types of the writes that made it. saveData
 * and getData handle the raw bytes without a session.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordManager 
{
	private static final String RMSNAME = "inode_mingzhu";

	/**
	 * Opened lazily by openRecordStore and reset to null by close, so the next use reopens it;
	 * saveData and getData leave it open.
	 */
	private static RecordStore mRecordStore = null;
	
  private static DataInputStream    mDataInputStream;
  private static ByteArrayOutputStream          mByteArrayOutputStream;
  private static DataOutputStream   mDataOutputStream;

  private static byte[] mData = null;
  /**
   * Set by open and checked by close to decide whether the write buffer is flushed into the store.
   */
  private static boolean mIsReading = false;
	
	public static void open(boolean isReading)
	{
		openRecordStore();
		mIsReading = isReading;
		if(mIsReading){
			// When record 1 is absent, mData stays null and no input stream is made, so
			// getDataSize returns 0.
			mData = getData();
			if(mData != null){
				ByteArrayInputStream _byteArrayInputStream = new ByteArrayInputStream(mData);
				mDataInputStream = new DataInputStream(_byteArrayInputStream);
			}
		} else {
			// 50 is only the starting capacity; the buffer grows as more is written.
			mByteArrayOutputStream = new ByteArrayOutputStream(50);
			mDataOutputStream = new DataOutputStream(mByteArrayOutputStream);
		}
	}
/***************************************Get / Set Data**************************************************/
  public static int getDataSize()
  {
    return (mData == null) ? 0 : mData.length;
  }
  
  public static String readString()
  {
    String _str = null;
    try{
      // On IOException, such as reading past the end, the trace is printed and null is returned;
      // the other readers return 0 or false the same way.
      _str = mDataInputStream.readUTF();
    }catch(IOException ex) { ex.printStackTrace(); }
    return _str;
  }

  public static void writeString(String str)
  {
    try{
      mDataOutputStream.writeUTF(str);
    }catch(IOException ex){ ex.printStackTrace(); }
  }

  public static int readInt()
  {
    int _int = 0;
    try{
      _int = mDataInputStream.readInt();
    }catch(IOException ex){ ex.printStackTrace(); }
    return _int;
  }

  public static void writeInt(int val)
  {
    try{
      mDataOutputStream.writeInt(val);
    }catch(IOException ex){ ex.printStackTrace(); }
  }

  public static int readByte()
  {
    int _int = 0;
    try{
      // The byte is sign-extended into the int, so (byte)200 comes back as -56.
      _int = mDataInputStream.readByte();
    }catch(IOException ex){ ex.printStackTrace(); }
    return _int;
  }

  public static void writeByte(byte val)
  {
    try{
      mDataOutputStream.writeByte(val);
    }catch(IOException ex){ ex.printStackTrace(); }
  }

  public static boolean readBoolean()
  {
    boolean _bool = false;
    try{
      _bool = mDataInputStream.readBoolean();
    }catch(IOException ex){ ex.printStackTrace(); }
    return _bool;
  }

  public static void writeBoolean(boolean val)
  {
    try{
      mDataOutputStream.writeBoolean(val);
    }catch(IOException ex){ ex.printStackTrace(); }
  }

	public static void close(){
		try{
      if(!mIsReading){
        try{
          mData = mByteArrayOutputStream.toByteArray();
          // setRecord throws InvalidRecordIDException while record 1 does not exist; addRecord
          // then creates it, and on a newly created store the first added record gets ID 1.
          mRecordStore.setRecord(1,mData,0,mData.length);
        }catch(InvalidRecordIDException ex){
          mRecordStore.addRecord(mData,0,mData.length);
        }
        mDataOutputStream.close();
        mByteArrayOutputStream.close();
      }else{
        if(mDataInputStream != null) mDataInputStream.close();
      }
			mRecordStore.closeRecordStore();
      // Clearing every field lets the next open start a fresh session on a newly opened store.
      mData = null;
      mDataOutputStream = null;
      mByteArrayOutputStream = null;
      mDataInputStream = null;
			mRecordStore = null; 
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	public static void saveData(byte[] data)
	{
    openRecordStore();

		try{
			// Same replace-or-add step as close, but on the given bytes; failures are only
			// printed.
			mRecordStore.setRecord(1,data,0,data.length);  
		}catch(RecordStoreNotOpenException ex){
			ex.printStackTrace();
		}catch(InvalidRecordIDException ex){
			try{
			mRecordStore.addRecord(data,0,data.length);
			}catch(RecordStoreNotOpenException e)  {e.printStackTrace(); }
			catch(RecordStoreException f) { f.printStackTrace(); }
		}catch(RecordStoreException ex){
			ex.printStackTrace();
		}
	}

	public static byte[] getData()
	{
    openRecordStore();

		byte[] data = null;
		try{
			// Any store error, including a missing record, yields null.
			data = mRecordStore.getRecord(1);
		}catch(javax.microedition.rms.RecordStoreException ex){
			data = null;
		}
    return data;
	}

  private static void openRecordStore()
  {
    if(mRecordStore == null){
      try{
        // true creates the store on first use; if opening fails, the field stays null.
        mRecordStore = RecordStore.openRecordStore(RMSNAME,true);
      }catch(javax.microedition.rms.RecordStoreException e) { e.printStackTrace(); }
    }
  }
}
