/*
 * Implements a Controller for one tracker link. Outgoing calls build a packet body in a
 * GrowableByteBuf and pass it to NetworkHolder.instance.sendPacket, returning 0 when the send
 * succeeds and 16 when it fails. onData decodes incoming events and hands the parsed objects to
 * every registered Transport listener. Binding spans two steps: bind stores pending credentials
 * and sends command 15, then the event 16 reply sets deviceId, which sendSettings, sendPushId and
 * sendCommand need, and may promote the pending credentials into stored fields and preferences.
 * rebind replays a bind from stored or saved credentials.
 */
package com.b.c.net;

import android.content.Context;
import android.util.Log;

import com.app.util.AppUtils;
import com.app.net.buffer.ByteBuf;
import com.app.net.buffer.GrowableByteBuf;
import com.app.core.util.ByteUtils;
import com.b.c.api.Controller;
import com.b.c.api.Transport;
import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.DeviceEntry;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Set;

final class DeviceSession extends NoOpCallback implements Controller {
	/**
	 * A raw list cast to LinkedList<Transport> in each loop; addListener keeps it free of
	 * duplicates, and every notification walks it in insertion order.
	 */
	private final LinkedList listeners = new LinkedList();
    private DeviceEntry deviceEntry = new DeviceEntry();
    /**
     * Nothing in this class assigns it; rebind reads saved credentials through it, and the event
     * 16 handler writes them through it.
     */
    Context context = null;
    private boolean initialized = false;
    private int errorCount = 0;
    /**
     * -1 means no id is bound yet. sendSettings, sendPushId and sendCommand return 1 until an
     * event 16 reply with result 0 stores the id read from that reply.
     */
    private int deviceId = -1;
    /**
     * serial and password stay null until an event 16 reply promotes the pending values; rebind
     * takes both being null as the cue to load saved credentials.
     */
    private String serial = null;
    private String password = null;
    private String nickname = "86";
    /**
     * Credentials of the last bind. They move into serial, password and nickname only when
     * a matching bind reply arrives.
     */
    private String pendingSerial = null;
    private String pendingPassword = null;
    /**
     * Passed to every onBindResult, on failure as well as success, and reused by rebind when
     * stored credentials exist.
     */
    private String pendingNickname = "86";
    
    public DeviceSession()
    {
    }

    /**
     * Event 18. Same layout as notifyHeader, but the 16-byte header goes to onSettingsNotice()
     * instead of onSettingsReply().
     */
    private void notifyCommandHeader(byte[] data, int len)
    {
    	ByteBuf byteBuf = new ByteBuf(data, 0, len);
    	
    	// skip the leading int
    	byteBuf.readInt();
    	CommandHeader header = new CommandHeader();
    	header.readFrom(byteBuf);
    	for (Transport listener : (LinkedList<Transport>)listeners) {
			listener.onSettingsNotice(header);
		}
    }
    
    private void notifyFrame(byte[] data, int pos, int dataLen)
    {    	
    	ByteBuf bytebuf = new ByteBuf(data, pos, dataLen);
        StatusFrame frame = new StatusFrame();
        frame.readFrom(bytebuf);
        for (Transport listener:(LinkedList<Transport>)listeners) {
			listener.onStatus(frame);
		}
    }
    
    /**
     * Event 10. After the skipped int comes a 16-byte CommandHeader, handed to each listener's
     * onSettingsReply().
     */
    private void notifyHeader(byte[] data, int len)
    {
    	ByteBuf byteBuf = new ByteBuf(data, 0, len);
    	
    	// skip the leading int
    	byteBuf.readInt();
    	CommandHeader header = new CommandHeader();
    	header.readFrom(byteBuf);
    	for (Transport listener : (LinkedList<Transport>)listeners) {
			listener.onSettingsReply(header);
		}
    }
    
    private void notifyRecord(byte[] data, int pos, int dataLen)
	{
    	ByteBuf bytebuf = new ByteBuf(data, pos, dataLen);
    	LocationRecord locationRecord = new LocationRecord();
    	locationRecord.readFrom(bytebuf);
        for (Transport listener : (LinkedList<Transport>)listeners) {
            listener.onLocation(locationRecord);
        }
    }
	
    /**
     * Event 12. After the result int come a row count and then, for each row, an int length, 6 MAC
     * bytes, a byte-reversed item count and that many 12-byte items (6 time bytes, a calorie byte,
     * a status byte, a reversed short and an ignored short). Items with status above zero feed one
     * CalorieStats shared across all rows, and each listener receives it once at the end.
     */
    private void handleDeviceData(byte[] data, int len)
	{
    	int mac = 0;
        int slotIndex = 0;
        int row = 0;
        int rows = 0;
        int deviceLen = 0;
        String devData = "data";
    	
    	ByteBuf byteBuf = new ByteBuf(data, 0, len);
    	int result = byteBuf.readInt();
    	if (result == 0)
    	{
    		rows = byteBuf.readInt();
    		Log.i(devData, "recv CLIENT2UTAM_GET_DEVICE_DATA_RESPONSE len=" + len + "result=" + result + "rows=" + rows);
    		CalorieStats calorieStats = new CalorieStats();
    		for (row = 0; row < rows; row++)
			{
    			//本次长度
    			deviceLen = byteBuf.readInt();
    			
	            DeviceEntry deviceEntry = new DeviceEntry();
	            for (mac = 0; mac < 6; mac++)
	            	deviceEntry.macAddress[mac] = byteBuf.readByte();
	            // reverseShort swaps the byte order of the count; a count that comes out negative
	            // makes the item loop run zero times.
	            deviceEntry.rowCount = ByteUtils.reverseShort(byteBuf.readShort());
	            // Counts the bytes consumed from the MAC onward: 6 MAC bytes plus 2 count bytes.
	            // This means deviceLen is measured without its own 4-byte int.
	            int payloadIndex = 8;
	            for (mac = 0; mac < deviceEntry.rowCount; mac++)
	            {
	                byte[] itemTime = new byte[6];
	                for (slotIndex = 0; slotIndex < 6; slotIndex++)
	                	itemTime[slotIndex] = byteBuf.readByte();
	            	byte cal = byteBuf.readByte();
	            	byte status = byteBuf.readByte();
	            	short cal2 = ByteUtils.reverseShort(byteBuf.readShort());
	            	byteBuf.readShort();
            		payloadIndex += 12;
            		if (status > 0)
            		{
                        // Only statuses 1..127 count. status & 3 picks the bucket, so status 4
                        // goes to index 0 and status 5 to index 1. cal is a signed byte in the
                        // range -128..127.
                        int calorieIndex = status & 0x3;
                        calorieStats.statusCalories[calorieIndex] = calorieStats.statusCalories[calorieIndex] + cal;
	            		calorieStats.statusCalories[4] += cal2;
	            		// hour, minute and second in bytes 3..5 give the 15-minute slot of the day
	            		int slot = itemTime[3] * 3600 + itemTime[4] * 60 + itemTime[5];
	            		// Seconds since midnight divided by 900 give the quarter-hour: 13:47:30 is
	            		// 49650 s, and 49650 / 900 = 55, the 13:45 slot. The range check drops
	            		// times that give a slot outside 0..95, such as hour 24 (slot 96).
	            		slot = slot / 900;
	            		if (slot >= 0 && slot < 96)
	            			calorieStats.calorieSlots[slot] = calorieStats.calorieSlots[slot] + cal2;
                    }
	            }
	            // skip whatever remains of this entry
	            if (deviceLen - payloadIndex > 0)
	            {
	            	// If deviceLen is larger than the 8 + 12 * rowCount bytes parsed, the extra is
	            	// skipped; a smaller deviceLen moves nothing back.
	            	byteBuf.skip(deviceLen - payloadIndex);
	            }
			}
    		Log.i(devData, "calorie=" + calorieStats.statusCalories[4] + " status_calorie=" + calorieStats.statusCalories[0] + " " + calorieStats.statusCalories[1] + " " + calorieStats.statusCalories[2] + " " + calorieStats.statusCalories[3]);
    		// The same CalorieStats instance goes to each listener; on a non-zero result,
    		// listeners get null instead.
    		for (Transport transport : (LinkedList<Transport>)listeners)
                transport.onDeviceData(result, calorieStats); 
    	}
    	else
    	{
    		Log.i(devData, "recv CLIENT2UTAM_GET_DEVICE_DATA_RESPONSE len=" + len + " result=" + result);
        	for (Transport transport : (LinkedList<Transport>)listeners)
                transport.onDeviceData(result, null);
    	}
	}
	
    /**
     * The command 11 body is deviceId, cmd, mask and flags, 8 bytes in all. deviceId is written as
     * held, so it is -1 before any bind reply.
     */
    @Override
    public final int requestData(short cmd, byte dataTypeMask, byte calorieFlags)
    {
        GrowableByteBuf growablebytebuf = new GrowableByteBuf();
        int i = 0;
        growablebytebuf.startWriting();
        // The 8 skipped bytes stay outside the length given to sendPacket (getPosition() - 8), so
        // only the body is counted: here 4 + 2 + 1 + 1 = 8.
        growablebytebuf.skip(8);
        growablebytebuf.writeInt(deviceId);
        growablebytebuf.writeShort(cmd);
        growablebytebuf.writeByte(dataTypeMask);
        growablebytebuf.writeByte(calorieFlags);
        i = NetworkHolder.instance.sendPacket(11, growablebytebuf.getBuffer(), growablebytebuf.getOffset(), growablebytebuf.getPosition() - 8) ? 0 : 16;
        return i;
    }
	
	/**
	 * A listener already present yields false and is not added again; otherwise the method returns
	 * LinkedList.add's result, which is true.
	 */
	@Override
	public final boolean addListener(Transport transport)
	{
		return !listeners.contains(transport) ? listeners.add(transport) : false;
	}
	
	@Override
	public final int rebind()
	{
		// Any session state other than 3 ends rebind with 1 before any credentials are read.
		int status = NetworkHolder.instance.session.state;
		int ret = 0;
		String savedNickname = null;
		String savedSerial = null;
		String savedPassword = null;
		Set<String> devices = null;
		String entry = null;
		String entries[] = null;
		int i = 0;
		String fields[] = null;
		String bindSerial = null;
		String bindPassword = null;
		if(!(status==3))    // 网络是否有效
			return 1;
		// Both stored values being null means no bind reply has promoted credentials yet, so saved
		// preferences are used; if only one is null, the else branch returns 1.
		if(serial==null && password==null)
		{
			savedSerial = AppUtils.readPref(context, "device_serial");
			savedPassword = AppUtils.readPref(context, "device_pwd");
			savedNickname = AppUtils.readPref(context, "device_nick");
			if(savedSerial.length()>0 && savedPassword.length()>0)
			{
				// use the saved device if it is listed, otherwise the first listed device
				devices = AppUtils.readPrefSet(context, "all_devices");
				if(devices!=null&&devices.size()>0)
				{
					entries = devices.toArray(new String[devices.size()]); 
					int count = entries.length;
					// Entries with fewer than 5 fields are skipped. The fallback takes fields 0
					// and 1 of index 0 only, and a match binds with the saved password, not the
					// listed one. For example, saved "A" with entries "B;x;.." and "A;y;.." binds
					// A. The index follows the Set's iteration order.
					for(i=0;i<count;i++)
					{
						entry=entries[i].trim();
						fields=entry.split(";");
						if(fields.length>=5)
						{
							if(i==0)
							{
								bindSerial=fields[0];
								bindPassword=fields[1];
							}
							if(savedSerial.equals(fields[0]))
							{
								bindSerial=savedSerial;
								bindPassword=savedPassword;
								break;
							}
						}
					}
				}
				
				// No listed devices, or no match and no usable first entry, returns 1 without
				// sending anything.
				if(bindSerial==null || bindPassword == null)
				{
					return 1;
				} else {
					ret = bind(bindSerial, bindPassword, savedNickname);
					return ret;
				}
			}
			else
				return 1;
		}
		else
		{
			if(password==null || serial==null || password.length()<=0 || serial.length()<=0)
			{
				return 1;
			}
			// Uses pendingNickname, the nickname from the latest bind call, rather than the stored
			// nickname.
			ret = bind(serial, password, pendingNickname);
			return ret;
		}
	}
	
	/**
	 * The command 9 body is the 16-byte header in CommandHeader.readFrom order; a bound deviceId
	 * is required.
	 */
	@Override
	public final int sendSettings(CommandHeader commandHeader)
    {
        int i = 0;
        if (deviceId == -1) {
            i = 1;
        } else {
            GrowableByteBuf growablebytebuf = new GrowableByteBuf();
            growablebytebuf.startWriting();
            growablebytebuf.skip(8);
            // Overwrites the caller's header sequence with deviceId, so the object keeps that
            // value after the call.
            commandHeader.sequence = deviceId;
            growablebytebuf.writeInt(commandHeader.sequence);
            growablebytebuf.writeByte(commandHeader.commandType);
            growablebytebuf.writeByte(commandHeader.subType);
            growablebytebuf.writeShort(commandHeader.length);
            growablebytebuf.writeInt(commandHeader.timeStamp);
            growablebytebuf.writeInt(commandHeader.extra);
            i = NetworkHolder.instance.sendPacket(9, growablebytebuf.getBuffer(), growablebytebuf.getOffset(), growablebytebuf.getPosition() - 8) ? 0 : 16;
        }
        return i;
    }
	
	 /**
	  * Command 17 sends deviceId, then s in a fixed 76-byte field; s must be 1..74 characters long
	  * and an id must be bound.
	  */
	 @Override
	 public final int sendPushId(String s)
	    {
	        int i = 0;
	        if (deviceId == -1) {
	            i = 1;
	        } else {
	            GrowableByteBuf growablebytebuf;
	            if (s.length() <= 0 || s.length() > 74) {
	                i = 1;
	            } else {
	                growablebytebuf = new GrowableByteBuf();
	                growablebytebuf.startWriting();
	                growablebytebuf.skip(8);
	                growablebytebuf.writeInt(deviceId);
	                growablebytebuf.fillBytes(s.getBytes(), s.length());
	                // Pads the field to 76 bytes: "abc" writes 3 bytes and skips 73, giving a body
	                // of 4 + 76 = 80 bytes. The 74-character cap leaves at least 2 padding bytes.
	                growablebytebuf.skip(76 - s.length());
	                i = NetworkHolder.instance.sendPacket(17, growablebytebuf.getBuffer(), growablebytebuf.getOffset(), growablebytebuf.getPosition() - 8) ? 0 : 16;
	            }
	        }
	        return i;
	    }
	 
	/**
	 * The command 15 body is the serial padded to 16 bytes, then the 32 password bytes, 48 bytes
	 * in all. The serial must be 1..16 characters long and the password exactly 32. The nickname
	 * is not sent; it is only kept as pending for the reply.
	 */
	@Override
	public final int bind(String serial, String password, String nickname)
    {
        int i = 0;
        GrowableByteBuf growablebytebuf;
        if (serial.length() <= 0 || serial.length() > 16 || password.length() != 32) {
            i = 1;
        } else {
            growablebytebuf = new GrowableByteBuf();
            growablebytebuf.startWriting();
            growablebytebuf.skip(8);
            growablebytebuf.fillBytes(serial.getBytes(), serial.length());
            // For example, a 6-character serial writes 6 bytes and skips 10 to fill its 16-byte
            // field.
            growablebytebuf.skip(16 - serial.length());
            growablebytebuf.fillBytes(password.getBytes(), password.length());
            // Pending values are stored, and listeners get onBindRequest, before send runs, even if it
            // then fails.
            this.pendingSerial = serial;
            this.pendingPassword = password;
            this.pendingNickname = nickname;
            for (Transport transport : (LinkedList<Transport>)listeners)
                transport.onBindRequest(serial);
            i = NetworkHolder.instance.sendPacket(15, growablebytebuf.getBuffer(), growablebytebuf.getOffset(), growablebytebuf.getPosition() - 8) ? 0 : 16;
        }
        return i;
    }
	
	@Override
	public final void onData(int command, byte[] data, int dataLen)
	{
		// 10, 12, 16, 18 and 19 are handled; other commands are ignored.
		switch(command){
		case 10:
			notifyHeader(data, dataLen);
			break;
		case 12:
	    	handleDeviceData(data, dataLen);
	    	break;
		case 16:
		{
			ByteBuf byteBuf = new ByteBuf(data, 0, dataLen);
			// A non-zero result leaves deviceId and the credentials unchanged. 54 disconnects
			// without notifying anyone, and any other value is reported through onBindResult with
			// a null name.
			int result = byteBuf.readInt();
			if(result!=0)
			{
				if(result==54)
				{
					NetworkHolder.instance.disconnect();
					return;
				}
            	for (Transport transport : (LinkedList<Transport>)listeners) {
                    transport.onBindResult(result, null, pendingNickname);
                }
            	return;
			}
			//绑定真正的id号
    		deviceId = byteBuf.readInt();
    		// Name field is 16 bytes, zero-padded after a shorter name. The name ends at the first zero.
    		byte[] nameBytes = new byte[16];
    		// deviceId is already replaced at this point, whether or not the name matches later.
    		// The success layout is the result, the id, 16 name bytes, a 49-byte StatusFrame and a
    		// 36-byte LocationRecord, 109 bytes in all.
    		byteBuf.readBytes(nameBytes, 16);
    		String deviceName = null;  
    		try {
    			deviceName = new String(nameBytes, "UTF8");  //java里字符串默认是utf16
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			return;
    		}
    		int nameEnd = deviceName.indexOf(0);
    		deviceName = nameEnd < 0 ? deviceName : deviceName.substring(0, nameEnd);  
    		//绑定后的第一次数据
    		StatusFrame frame = new StatusFrame();
    		frame.readFrom(byteBuf);
    		LocationRecord locationRecord = new LocationRecord();
    		locationRecord.readFrom(byteBuf);
    		
        	//是本次请求的序列，将序列号保存
        	if(deviceName.equals(pendingSerial)&&(!(serial!=null&&serial.equals(pendingSerial))))
        	{
        		// Reached only when the reply names the pending serial and that serial isn't
        		// already stored. Pending "A" with serial null is promoted, and a repeat reply for
        		// a stored "A" skips the writes.
        		serial = pendingSerial;
        		password = pendingPassword;
        		nickname = pendingNickname;
        		AppUtils.writePref(context, "device_serial", serial);
        		AppUtils.writePref(context, "device_pwd", password);
        		AppUtils.writePref(context, "device_nick", nickname);
        	}
        	
        	// Listeners get result 0, the decoded name and pendingNickname, even when nothing was
        	// promoted.
        	for (Transport transport : (LinkedList<Transport>)listeners) {
                transport.onBindResult(result, deviceName, pendingNickname);
            }	
        	// Frame and record follow onBindResult, so listeners already know which tracker they
        	// belong to (MapFragment keys its location cache by that tracker).
    		for (Transport transport : (LinkedList<Transport>)listeners) {
    			transport.onStatus(frame);
    		}
    		for (Transport transport : (LinkedList<Transport>)listeners) {
    			transport.onLocation(locationRecord);
    		}
			break;
		}
		case 18:
	    	notifyCommandHeader(data, dataLen);
	    	break;
		case 19:
		{
			ByteBuf byteBuf = new ByteBuf(data, 0, dataLen);
			// Event 19 starts with a command byte and an int, and pos points just past those 5
			// bytes, where the frame or record begins. Commands 1 and 37 are only logged.
			byte cmd = byteBuf.readByte();
			byteBuf.readInt();
			int pos = byteBuf.getPosition();
			switch(cmd)
			{
			case 1:
				Log.i("recv cmd", "DEVICE2ZANTO_AUTH_REQUEST");
				break;
			case 35:
				Log.i("recv cmd", "DEVICE2ZANTO_STATUS_LBS_NOTICE");
				notifyFrame(data, pos, dataLen);
				break;
			case 37:
				Log.i("recv cmd", "DEVICE2ZANTO_MOTION_INFO_NOTICE");
				break;
			case 38:
				Log.i("recv cmd", "DEVICE2ZANTO_GPS_NOTICE");
				notifyRecord(data, pos, dataLen);
				break;
			default:
				Log.i("recv cmd", "Handle_ZANTO2UTAM_PDU_DEVICE_DATA_NOTIFY:unknow cmd=" + (int) cmd);
				break;
			}
			break;
		}
		default:
			break;
    	}
	}
	
	/**
	 * Removing a listener that isn't present changes nothing.
	 */
	@Override
	public final void removeListener(Transport transport)
	{
		listeners.remove(transport);
	}
	
	/**
	 * Command 20 sends deviceId followed by s without padding, so the body is 4 + s.length()
	 * bytes, for example 9 for "hello". s must be 1..64 characters long and an id must be bound.
	 */
	@Override
	public final int sendCommand(String s)
    {
		int i = 0;
		GrowableByteBuf growableByteBuf = null;
        if (deviceId == -1) {
            i = 1;
        } else {
            if (s.length() <= 0 || s.length() > 64) {
                i = 1;
            } else {
	        	growableByteBuf = new GrowableByteBuf();
	        	growableByteBuf.startWriting();
	        	growableByteBuf.skip(8);
	        	growableByteBuf.writeInt(deviceId);
	            growableByteBuf.fillBytes(s.getBytes(), s.length());
	            i = NetworkHolder.instance.sendPacket(20, growableByteBuf.getBuffer(), growableByteBuf.getOffset(), growableByteBuf.getPosition() - 8) ? 0 : 16;
            }        
        }
        return i;
    }
}
