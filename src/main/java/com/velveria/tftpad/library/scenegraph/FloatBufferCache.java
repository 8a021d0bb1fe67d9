package com.velveria.tftpad.library.scenegraph;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Keeps a float buffer together with a direct copy of it. When the source is already direct, both
 * fields refer to that same buffer.
 */
public final class FloatBufferCache {
   FloatBuffer sourceBuffer;
   FloatBuffer directBuffer;
   
   public FloatBufferCache() {
      directBuffer = null;
      sourceBuffer = null;
   }
   public FloatBufferCache(FloatBuffer b) {
      sourceBuffer = b;
      if (b == null || !b.isDirect())
         directBuffer = null;
      else
         directBuffer = b;
   }
   
   /**
    * Returns null instead of throwing when allocation fails. The copy takes four bytes per float,
    * in native order, and readers get it read-only with position 0.
    */
   private static FloatBuffer copyToDirect(FloatBuffer b) {
      FloatBuffer result = null;
      ByteBuffer backingbuf = null;
      try {
         // TODO: 1. do we really have to make it readable and writable?
         // TODO: 2. should we maintain this instead of recreating it every time?
         backingbuf = ByteBuffer.allocateDirect(b.limit()*4);
      } catch (Exception e) {
         e.printStackTrace();
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
         // TODO: should we gc when there is a memory allocation error?
         System.gc();
      }
      if (null != backingbuf) {
         // we should preferably use native byte order
         backingbuf.order(ByteOrder.nativeOrder());
         FloatBuffer fbuf = backingbuf.asFloatBuffer();
         if (null != fbuf) {
            fbuf.put((FloatBuffer) b.duplicate().rewind());
            // rewind so that readers start at the beginning
            fbuf.position(0);
            result = fbuf.asReadOnlyBuffer();
         }
      }
      return result;
   }

   /**
    * Drops only a copy that was made; a source that is itself direct stays as the direct buffer.
    */
   public final void invalidate() {
      if (sourceBuffer != directBuffer)
         directBuffer = null;
   }

   /**
    * Returns false when there is no source or the copy could not be made. With deallocOriginal the
    * source is replaced by the copy, so later invalidate() calls keep it.
    */
   public final boolean ensureDirect(boolean deallocOriginal) {
      boolean result = true;
      if (null == directBuffer) {
         if (null != sourceBuffer) {
            directBuffer = copyToDirect(sourceBuffer);
         }
         if (null == directBuffer)
            result = false;
         else {
            if (deallocOriginal)
               sourceBuffer = directBuffer;
         }
      }
      return result;
   }
}
