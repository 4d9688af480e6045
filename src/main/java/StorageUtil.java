/*
 * Static helpers that persist one byte record per RecordStore and pack big-endian integers into
 * byte arrays. saveRecord and loadRecord both open the named store, creating it if needed, and use
 * only record id 1, which is overwritten once any record exists. Failures are swallowed, so a
 * failed load returns null. The integer helpers write and read the most significant byte first,
 * and readInt is what MenuScreen.loadFrames uses to decode its frame tables.
 */
import javax.microedition.rms.RecordStore;

public class StorageUtil {
	
    public static int maxLength = 100;
    public static void saveRecord(String dbName, byte[] msg, int offset, int length) {
    
        RecordStore rs = null;
        
        try {
            // opens the record store, creating it if necessary
            // 打开 记录储存， 假如 有必要创建.   参数: 要打开或者要创建的 纪录的名字
            rs = RecordStore.openRecordStore(dbName, true);

            // gets the current number of records in the current record store
            //  获取现有纪录数 在现有的纪录储存
            int numRecords = rs.getNumRecords();
            // Record ids in a new MIDP store start at 1, so the first save adds record 1 and later
            // saves overwrite it.
            if(numRecords>0){
                rs.setRecord(1, msg, offset, length);
            }else{
                rs.addRecord(msg, offset, length);
            }
            
            //  closes the current record store   关闭现有的纪录储存
            rs.closeRecordStore();
            rs = null;
        } catch (Exception ex) {
            //  捕获错误关闭纪录 正在打开的操作。
            try{
                // rs is null if opening failed; the resulting NullPointerException is swallowed
                // here.
                rs.closeRecordStore();
                rs = null;
            }catch (Exception e) { }
        } finally {
            try{
                // Runs after a successful close as well; rs is null by then, and the resulting
                // exception is swallowed.
                rs.closeRecordStore();
                rs = null;
            }catch (Exception e) { }
        }
        return;
    }
    public static byte[]  loadRecord(String dbName) {
        byte[] msg = null;
        RecordStore rs = null;
        try {    
            rs = RecordStore.openRecordStore(dbName, true);

            // A new, empty store has no record 1, so getRecord throws and msg stays null, meaning
            // nothing has been saved yet.
            msg= rs.getRecord(1);

            //  closes the current record store
            rs.closeRecordStore();
            rs = null;
        } catch (Exception ex) {
            try{
                rs.closeRecordStore();
                rs = null;
            }catch (Exception e) { }
        } finally {
            try{
                rs.closeRecordStore();
                rs = null;
            }catch (Exception e) { }
        }
		
        return msg;
    }
   
    /**
     * Deleting a store that does not exist is silently ignored.
     */
    public static void deleteStore(String dbName) {
        try {
            RecordStore.deleteRecordStore(dbName);
        } catch (Exception ex) { }
    }
    /**
     * Returns false for every number.
     */
    public static boolean isFlagged(int number) { 
        return false;
    }
    /**
     * Maps a signed byte to 0..255; for example, -1 gives 255 and 127 stays 127.
     */
    public static int toUnsigned(byte c) {
        return c < 0 ? c + 256 : c;
    }
    /**
     * Copies from arrayPaste into arrayCopy starting at offset, stopping when either array runs
     * out; with arrayCopy length 10, offset 8 and a 5-byte source, only 2 bytes are copied.
     */
    public static void copyBytes(byte[] arrayCopy, int offset, byte[] arrayPaste) { 
        for (int j = 0; offset < arrayCopy.length&&j < arrayPaste.length; ++j, ++offset) { 
            arrayCopy[offset] = arrayPaste[j];
       }
    }
    /**
     * Big-endian: 0x1234 is stored as 0x12 and then 0x34.
     */
    public static void writeShort(byte[] b, int offset, short s) {
        b[offset + 0] = (byte) (s >> 8);
        b[offset + 1] = (byte) (s & 0xff);
    }
    /**
     * The short cast sign-extends, so bytes 0xFF and 0xFE read as -2, where readUShort gives
     * 65534.
     */
    public static short readShort(byte[] b, int offset) {
        return (short) (((b[offset + 0] & 0xff) << 8)| (b[offset + 1] & 0xff));
    }
    public static void writeInt(byte[] b, int offset, int i) {
        // The arithmetic shift can fill the upper bits with ones, but the byte cast keeps only the
        // low eight bits, so the result is still the top byte.
        b[offset + 0] = (byte)((i & 0xff000000) >> 24);
        b[offset + 1] = (byte)((i & 0x00ff0000) >> 16);
        b[offset + 2] = (byte)((i & 0x0000ff00) >> 8);
        b[offset + 3] = (byte)(i & 0x000000ff);
    }
    public static void writeUShort(byte[] b, int offset, int us) {
        b[offset + 0] = (byte)((us & 0x0000ff00) >> 8);
        b[offset + 1] = (byte) (us & 0x000000ff);
    }
    /**
     * Inverse of writeInt and intToBytes; bytes 0x00 0x00 0x01 0x90 give 400.
     */
    public static int readInt(byte[] b, int offset) {
        return ((b[offset + 0] & 0xff) << 24)| ((b[offset + 1] & 0xff) << 16)| ((b[offset + 2] & 0xff) << 8)| (b[offset + 3] & 0xff);
    }
    public static int readUShort(byte[] b, int offset) {
        return ((b[offset + 0] & 0xff) << 8)| (b[offset + 1] & 0xff);
    }
    /**
     * Same layout as writeInt, in a new 4-byte array.
     */
    public static byte[] intToBytes(int i) {
        byte[] ret = new byte[4];
        ret[3] = (byte)(i & 0xff);
        ret[2] = (byte)((i & 0xff00) >> 8);
        ret[1] = (byte)((i & 0xff0000) >> 16);
        ret[0] = (byte)((i & 0xff000000) >> 24);
        return ret;
    }
    /**
     * Integer power by repeated multiplication: power(2, 10) is 1024, any i of 0 or less gives 1,
     * and overflow wraps silently.
     */
    public static int power(int y, int i) {
        int result = 0;
        result = 1;
        for (int j = 0; j < i; j++) {
            result *= y;
        }
        return result;
    }
    /**
     * Cuts a string to at most length bytes of its platform-default encoding. If the run of bytes
     * outside printable ASCII that ends at the cut has odd length, the last byte is dropped. For
     * "ab" followed by two 2-byte characters and length 5, the run is 3, so 4 bytes are kept. A
     * length beyond the byte count returns the whole string.
     */
    public static String decodeText(String dataString, int length) {
        byte[] da = dataString.getBytes();
        String ret =  null;
        int count = 0;
        int i = 0;
        if (length > da.length) {
            try {
                ret = new String(da);
            } catch (Exception ex) { }
            return ret;
        }
        for (i = 0; i < length; i++) {
            if (da[i] >= 0x20 && da[i] <= 0x7e) {
                count = 0;
            } else {
               ++count;
            }
        }
        i = count % 2 == 1? (i - 1): i;
        byte[] nda = new byte[i];
        System.arraycopy(da, 0, nda, 0, i);
        try {
            ret = new String(nda);
        } catch (Exception ex) { }
        return ret;
    } 
}
