/*
 * Validates a plugin jar built as a ZIP archive with an appended check block and trailer, and
 * returns the version stored in it. parse reads the trailing format version, then the fixed-size
 * ZIP end-of-central-directory record before it to find the central directory, and steps back from
 * there to the check block. It recomputes a two-stage MD5 over everything after the stored
 * checksum and compares it with the stored 16 bytes, then reads the version that follows. All
 * multi-byte fields are little-endian and go through readUnsignedInt and readUnsignedShort.
 */
package com.ql.plugin;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * 插件jar格式：zip包，中央目录前128字节处为校验块（16字节md5、4字节版本号、2字节长度及附加数据），
 * 文件末尾4字节为格式版本
 */
public final class JarParser {

	private static final int FORMAT_VERSION=1; 
	private static final int CHECK_BLOCK_OFFSET=128;//校验块距中央目录的偏移
	private static final int CHECKSUM_SIZE=16;//校验码大小
	private final static long MAGIC = 537462053L;
	private static final int EOCD_SIZE=22;
	
	public static JarInfo parse(final String file) throws Exception{
		
		RandomAccessFile jarFile = new RandomAccessFile(file, "r");
		byte[] formatVersion=new byte[4]; 
		
		jarFile.seek(jarFile.length()-4);
		jarFile.read(formatVersion);
		// A mismatch closes the handle and deletes the file from disk before throwing, so callers
		// lose the file, not just this load.
		if(readUnsignedInt(formatVersion,0)!=FORMAT_VERSION){//不支持JAR-Plus文件版本
			
			jarFile.close();
			File invalidJar = new File(file);
			invalidJar.delete();
			throw new Exception("JarFormatNotSupportException");
		}
		// The EOCD record is expected to end exactly where the four-byte format version begins, so
		// no ZIP comment may sit between them.
		jarFile.seek(jarFile.length()-EOCD_SIZE-4);
		byte[] eocd=new byte[EOCD_SIZE];
		jarFile.read(eocd);

		// Bytes 16 to 19 of the EOCD hold the central directory's start offset; e.g. 0x1000 puts
		// the check block at 0xF80 and hashing at 0xF90.
		long centralDirOffset=readUnsignedInt(eocd,16);
		
		long offset=centralDirOffset-CHECK_BLOCK_OFFSET;
		// Hashing starts just past the stored checksum and runs to end of file, so version, extra
		// data, central directory, EOCD and format version are all covered.
		offset+=CHECKSUM_SIZE;
		
		jarFile.seek(offset);
		byte[] checkedBytes=new byte[(int)(jarFile.length()-offset)];
		
		jarFile.read(checkedBytes);
		
		//表面校验,种子（占位值）
		byte[] seed=new byte[]{0,0,0,0};
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(checkedBytes);
		messageDigest.update(seed);
		byte[] md5Result = messageDigest.digest();
		
		//获得表面校验值
		checkedBytes=md5Result;
		String md5Hex=toHex(checkedBytes, 0, checkedBytes.length);
		
		// The expected checksum is the MD5 of the lowercase hex text of the first digest, not of
		// the raw digest bytes.
		MessageDigest checksumDigest = MessageDigest.getInstance("MD5");
		checksumDigest.update(md5Hex.getBytes());
		byte[] checksum = checksumDigest.digest();
		
		// Seeking back to the check block to read the stored bytes also leaves the file pointer on
		// the version field read below.
		offset=centralDirOffset-CHECK_BLOCK_OFFSET;
		jarFile.seek(offset);
		byte[] storedChecksum=new byte[CHECKSUM_SIZE];
		jarFile.read(storedChecksum);
		//校验
		for(int i=0;i<checksum.length;i++){
			if(checksum[i]!=storedChecksum[i]){
				
				jarFile.close();
				throw new SecurityException("IllegalJarFileException");
			}
		}
		
		/*存的是jar包版本*/
		byte[] versionBytes=new byte[4];
		byte[] extraLengthBytes=new byte[2];
		// These reads rely on the pointer sitting 16 bytes into the check block, so they must
		// follow the checksum read.
		jarFile.read(versionBytes);
		jarFile.read(extraLengthBytes);//附加数据长度
		long version=readUnsignedInt(versionBytes, 0);
		int extraLength=readUnsignedShort(extraLengthBytes,0);
		byte[] extra=new byte[extraLength];
		jarFile.read(extra);
		
		jarFile.close();
		
		JarInfo info=new JarInfo();
		info.version=version;
		return info;
		
	}
	
	private static void writeMagic(byte[] bytes, int offset, long magic) {
        bytes[0] = 37;
        bytes[1] = 5;
        bytes[2] = 9;
        bytes[3] = 32;
    }

    /**
     * Low short first; e.g. bytes 01 00 00 00 give 1, and FF FF FF FF give 4294967295 because the
     * result is a long.
     */
    private static long readUnsignedInt(byte[] data, int offset) {
        long ret = readUnsignedShort(data, offset);
        ret |= (long) readUnsignedShort(data, offset + 2) << 16;
        return ret;
    }
    
    private static int readUnsignedShort(byte[] data, int offset) {
        // Masking with 0xFF stops sign extension; bytes 34 12 give 0x1234.
        int ret = (data[offset] & 0xFF);
        ret |= (data[offset + 1] & 0xFF) << 8;
        return ret;
    }
    
    private static String toHex(byte[] bytes, int startIndex, int len){

        String hex="";
        for (int n=0;n<len;n++)
        {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair; 0x0A
            // becomes "10a", then "0a".
            hex = hex + Integer.toString((bytes[n] & 0xFF) + 0x100, 16).substring(1);
        }

        return hex;
    }
}
