/*
 * Static helpers shared by the node classes that extend this one. The read methods pull one array
 * of numbers from the given reader into a caller-supplied float or short array, a ByteBuffer or a
 * List. The load methods read a whole file into a direct buffer in native byte order and return a
 * short or float view of it. Each read method saves the reader's lenient flag, turns it on for the
 * span from beginArray to endArray, and then puts it back. A null target makes a read method
 * consume nothing, so the caller must still skip that value itself.
 */
package com.velveria.tftpad.library.collada;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public abstract class ArrayReader {
	/**
	 * Returns the number of values read. A null buffer leaves the array unread and returns 0. Values
	 * beyond the buffer's end are read and counted but not stored. The reader's lenient setting is
	 * forced on for the array and restored afterwards.
	 */
	protected static int readFloats(com.a.a.a.a reader, float[] buffer) throws IOException {
		int count = 0;
		if(buffer != null){
			boolean lenient = reader.isLenient();
			reader.setLenient(true);
			reader.beginArray();
			while(reader.hasNext()){
				float value = reader.nextFloat();
				if(count < buffer.length) buffer[count] = value;
				count++;
			}
			reader.endArray();
			reader.setLenient(lenient);
		}
		return count;
	}

	/**
	 * Works like readFloats but for shorts. Each value is read with nextInt and narrowed by a
	 * cast, so 70000 is stored as 4464.
	 */
	protected static int readShorts(com.a.a.a.a reader, short[] buffer) throws IOException {
		int count = 0;
		if(buffer != null){
			boolean lenient = reader.isLenient();
			reader.setLenient(true);
			reader.beginArray();
			while(reader.hasNext()){
				short value = (short)reader.nextInt();
				if(count < buffer.length) buffer[count] = value;
				count++;
			}
			reader.endArray();
			reader.setLenient(lenient);
		}
		return count;
	}

	/**
	 * Each float is written at the buffer's current position as four bytes, in the buffer's own
	 * byte order. putFloat throws BufferOverflowException when fewer than four bytes remain.
	 */
	protected static void readFloatsInto(com.a.a.a.a reader, ByteBuffer buffer) throws IOException {
		if((buffer != null)){
			boolean lenient = reader.isLenient();
			reader.setLenient(true);
			reader.beginArray();
			while(reader.hasNext()){
				buffer.putFloat(reader.nextFloat());
			}
			reader.endArray();
			reader.setLenient(lenient);
		}
	}

	/**
	 * Appends boxed Float values after whatever the list already holds.
	 */
	protected static void readFloatList(com.a.a.a.a reader, List buffer) throws IOException {
		if(buffer != null){
			boolean lenient = reader.isLenient();
			reader.setLenient(true);
			reader.beginArray();
			while(reader.hasNext()){
				buffer.add(Float.valueOf(reader.nextFloat())); 
			}
			reader.endArray();
			reader.setLenient(lenient);
		}
	}

	/**
	 * Sizes a direct buffer to the file length and fills it with a single channel read. A missing
	 * file or a failed read prints the trace and returns null. The view holds half the byte count,
	 * rounded down, so both a 10-byte and an 11-byte file give 5 shorts.
	 */
	protected static ShortBuffer loadShortBuffer(String fileName){
		FileInputStream fis;
		ShortBuffer shortBuffer = null;
		File fileID = new File(fileName);
		try {
			fis = new FileInputStream(fileID);
		} catch (FileNotFoundException e) {
			fis = null;
			
			e.printStackTrace();
		}
		if(fis != null){
			ByteBuffer buffer = ByteBuffer.allocateDirect((int)fileID.length());
			if(buffer != null){
				buffer.order(ByteOrder.nativeOrder());
				try {
					try {
						fis.getChannel().read(buffer);
					} finally {
						fis.close();
					}
					// Rewinds to byte 0, because asShortBuffer covers only the bytes from the
					// current position to the limit.
					buffer.position(0);
					shortBuffer = buffer.asShortBuffer();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return shortBuffer;
	}

	/**
	 * Each value is narrowed from nextInt to short and written as two bytes at the buffer's
	 * position.
	 */
	protected static void readShortsInto(com.a.a.a.a reader, ByteBuffer buffer) throws IOException {
		if((buffer != null)){
			boolean lenient = reader.isLenient();
			reader.setLenient(true);
			reader.beginArray();
			while(reader.hasNext()){
				buffer.putShort((short)reader.nextInt());
			}
			reader.endArray();
			reader.setLenient(lenient);
		}
	}

	protected static void readShortList(com.a.a.a.a reader, List buffer) throws IOException {
		if(buffer != null){
			boolean lenient = reader.isLenient();
			reader.setLenient(true);
			reader.beginArray();
			while(reader.hasNext()){
				buffer.add(Short.valueOf((short)reader.nextInt()));
			}
			reader.endArray();
			reader.setLenient(lenient);
		}
	}
	
	/**
	 * Same steps as loadShortBuffer but returns a float view, so a 12-byte file gives 3 floats.
	 */
	protected static FloatBuffer loadFloatBuffer(String fileName){
		FileInputStream fis;
		FloatBuffer floatBuffer = null;
		File fileID = new File(fileName);
		try {
			fis = new FileInputStream(fileID);
		} catch (FileNotFoundException e) {
			fis = null;
			
			e.printStackTrace();
		}
		if(fis != null){
			ByteBuffer buffer = ByteBuffer.allocateDirect((int)fileID.length());
			if(buffer != null){
				buffer.order(ByteOrder.nativeOrder());
				try {
					try {
						fis.getChannel().read(buffer);
					} finally {
						fis.close();
					}
					buffer.position(0);
					floatBuffer = buffer.asFloatBuffer();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return floatBuffer;
	}


}
