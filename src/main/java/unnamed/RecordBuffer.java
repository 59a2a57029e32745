/*
 * Keeps save data as one record in a MIDP RecordStore, staged in a byte buffer of bufferSize
 * bytes. open loads record 1 into the buffer, or empties it when reset is set. The read and write
 * methods then move one shared cursor, position, through it, storing ints and shorts
 * little-endian. save writes the first length bytes back as record 1. getStatus reports the last
 * outcome: reads past the data and out-of-range seeks give stateIdle, and store failures give
 * errorState.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class RecordBuffer 
{
    public final byte errorState = -1;
    public final byte stateIdle = 0;
    public final byte stateLoaded = 2;
    public final byte stateSaving = 3;
    public final byte stateDone = 4;
    /**
     * Shared by all instances and read only when open allocates a buffer, so a change later does
     * not resize an existing buffer.
     */
    public static int bufferSize = 3072;
    private RecordStore store = null;
    private byte[] buffer = null;
    private String storeName = null;
    private int position = 0;
    /**
     * End of valid data: writes extend it and reads stop at it.
     */
    private int length = 0;
    private byte status;

    public RecordBuffer(String name) {
      // stateSaving is also the status that each successful read, open and seek leaves.
      this.status = this.stateSaving;
      this.storeName = name;
   }

   /**
    * The next open allocates an empty buffer and, without reset, reloads it from the store.
    */
   public void release() {
      this.buffer = null;
      this.store = null;
   }

   /**
    * Little-endian: 0x12345678 is stored as 78 56 34 12.
    */
   public void writeInt(int value) {
      this.buffer[this.position + 0] = (byte)(value & 255);
      this.buffer[this.position + 1] = (byte)(value >> 8 & 255);
      this.buffer[this.position + 2] = (byte)(value >> 16 & 255);
      this.buffer[this.position + 3] = (byte)(value >> 24 & 255);
      this.position += 4;
      // Overwriting earlier data never shrinks length.
      if (this.position > this.length) {
         this.length = this.position;
      }

   }

   public void writeShort(short value) {
      this.buffer[this.position + 0] = (byte)(value & 255);
      this.buffer[this.position + 1] = (byte)(value >> 8 & 255);
      this.position += 2;
      if (this.position > this.length) {
         this.length = this.position;
      }

   }

   public void writeBoolean(boolean value) {
      this.buffer[this.position + 0] = (byte)(value ? 1 : 0);
      ++this.position;
      if (this.position > this.length) {
         this.length = this.position;
      }

   }

   /**
    * Encodes with the platform's default charset and writes a short byte-count prefix.
    */
   public void writeString(String value) {
      byte[] b = value.getBytes();
      short l = (short)b.length;
      this.writeShort(l);

      for(int i = 0; i < l; ++i) {
         this.buffer[this.position + i] = b[i];
      }

      this.position += l;
      if (this.position > this.length) {
         this.length = this.position;
      }

   }

   public int readInt() {
      // A failed read returns -1, which a stored -1 also returns, so only getStatus tells them
      // apart.
      if (this.position + 4 > this.length) {
         this.status = this.stateIdle;
         return -1;
      } else {
         // Masking each byte with 255 stops sign extension before the shifts.
         int i = 0 | (this.buffer[this.position + 0] & 255) << 0 | (this.buffer[this.position + 1] & 255) << 8 | (this.buffer[this.position + 2] & 255) << 16 | (this.buffer[this.position + 3] & 255) << 24;
         this.position += 4;
         this.status = this.stateSaving;
         return i;
      }
   }

   public short readShort() {
      if (this.position + 2 > this.length) {
         this.status = this.stateIdle;
         return -1;
      } else {
         // The cast to short restores the sign, so bytes FF FF read as -1.
         short i = (short)(0 | (this.buffer[this.position + 0] & 255) << 0 | (this.buffer[this.position + 1] & 255) << 8);
         this.position += 2;
         this.status = this.stateSaving;
         return i;
      }
   }

   public boolean readBoolean() {
      if (this.position + 1 > this.length) {
         this.status = this.stateIdle;
         return false;
      } else {
         byte b = this.buffer[this.position + 0];
         ++this.position;
         this.status = this.stateSaving;
         // Only a byte of exactly 1 reads as true.
         return b == 1;
      }
   }

   public String readString() {
      short l = this.readShort();
      // A length of zero or below, including the -1 from a short read, returns "" without moving
      // further.
      if (l > 0) {
         // The cursor moves before the check, so an overrun leaves position past length.
         this.position += l;
         if (this.position > this.length) {
            this.status = this.stateIdle;
            return "";
         } else {
            this.status = this.stateSaving;
            return new String(this.buffer, this.position - l, l);
         }
      } else {
         return "";
      }
   }

   public boolean open(boolean reset) {
      this.position = 0;
      if (this.buffer == null) {
         this.buffer = new byte[bufferSize];
         this.length = 0;
      }

      // The store is read only when the buffer is empty and reset is false. Data already in the
      // buffer is reused, and reset empties it without touching the store.
      if (reset || this.length != 0) {
         if (reset) {
            this.length = 0;
         }
      } else {
         try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // An empty store leaves the buffer empty, sets stateLoaded and returns false.
            if (this.store.getNumRecords() == 0) {
               log("openRecStore > NumRecords = 0");
               this.status = this.stateLoaded;
               this.store.closeRecordStore();
               return false;
            }

            log("openRecStore > Loading data... " + this.store.getNumRecords() + " records!");
            // Only record 1 is read. A record larger than the buffer makes getRecord throw, which
            // ends in errorState.
            this.length = this.store.getRecord(1, this.buffer, 0);
            this.store.closeRecordStore();
         } catch (Exception e) {
            log(e.toString());
            this.status = this.errorState;
            return false;
         }
      }

      this.status = this.stateSaving;
      return true;
   }

   public void save() {

     try {
           this.store = RecordStore.openRecordStore(this.storeName, true);
           // The first save adds the record, and later saves overwrite record 1.
           if (this.store.getNumRecords() == 0) {
              this.store.addRecord(this.buffer, 0, this.length);
           } else {
              this.store.setRecord(1, this.buffer, 0, this.length);
           }

           this.store.closeRecordStore();
        } catch (Exception e) {
           log(e.toString());
           this.status = this.errorState;
           // Any exception from this second close is ignored.
           try {
              this.store.closeRecordStore();
           } catch (Exception ignored) {
           }
     }
   }

   // whence: 7 = from start, 8 = from current position, 9 = from end of data
   public int seek(int offset, byte whence) {
      // An unknown whence leaves the target at the current position, which is still range-checked.
      int s = this.position;
      if (whence == 8) {
         s = this.position + offset;
      } else if (whence == 7) {
         s = 0 + offset;
      } else if (whence == 9) {
         // From the end, offset 0 lands on the last data byte: with length 10, seek(0, 9) gives 9.
         s = this.length - 1 + offset;
      }

      // The target must lie inside the buffer, not inside the data. Out of range keeps position
      // and sets stateIdle, and either way the current position is returned.
      if (s < bufferSize && s >= 0) {
         this.position = s;
         this.status = this.stateSaving;
      } else {
         this.status = this.stateIdle;
      }

      return this.position;
   }

   public byte getStatus() {
      return this.status;
   }

   private void log(String str) {
   }
}
