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
	private static final int SIGNATURE_BLOCK_SIZE=128;//校验块距中央目录的偏移
	private static final int OFFSET_FIELD_SIZE=16;//校验码大小
	private final static long MAGIC = 537462053L;
	private static final int EOCD_SIZE=22;
	
	public static JarInfo parse(final String file) throws Exception{
		
		RandomAccessFile fileobj = new RandomAccessFile(file, "r");
		byte[] c_version=new byte[4]; 
		
		fileobj.seek(fileobj.length()-4);
		fileobj.read(c_version);
		if(readUnsignedInt(c_version,0)!=FORMAT_VERSION){//不支持JAR-Plus文件版本
			
			fileobj.close();
			File file_t = new File(file);
			file_t.delete();
			throw new Exception("JarFormatNotSupportException");
		}
		fileobj.seek(fileobj.length()-22-4);
		byte[] eocd_byte=new byte[EOCD_SIZE];
		fileobj.read(eocd_byte);

		long cdo_long=readUnsignedInt(eocd_byte,16);
		
		long sda_offset=cdo_long-SIGNATURE_BLOCK_SIZE;
		sda_offset+=OFFSET_FIELD_SIZE;
		
		fileobj.seek(sda_offset);
		byte[] verifyByte=new byte[(int)(fileobj.length()-sda_offset)];
		
		fileobj.read(verifyByte);
		
		//表面校验,种子（占位值）
		byte[] seed4bytes=new byte[]{0,0,0,0};
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(verifyByte);
		messageDigest.update(seed4bytes);
		byte[] md5Result = messageDigest.digest();
		
		//获得表面校验值
		verifyByte=md5Result;
		String inPutString=toHex(verifyByte, 0, verifyByte.length);
		
		MessageDigest messageDigest1 = MessageDigest.getInstance("MD5");
		messageDigest1.update(inPutString.getBytes());
		byte[] md5Result1 = messageDigest1.digest();
		
		sda_offset=cdo_long-SIGNATURE_BLOCK_SIZE;
		fileobj.seek(sda_offset);
		byte[] fileVerify=new byte[OFFSET_FIELD_SIZE];
		fileobj.read(fileVerify);
		//校验
		for(int i=0;i<md5Result1.length;i++){
			if(md5Result1[i]!=fileVerify[i]){
				
				fileobj.close();
				throw new SecurityException("IllegalJarFileException");
			}
		}
		
		/*存的是jar包版本*/
		byte[] c_int=new byte[4];
		byte[] onemore=new byte[2];
		fileobj.read(c_int);
		fileobj.read(onemore);//附加数据长度
		long c_ike=readUnsignedInt(c_int, 0);
		int dem=readUnsignedShort(onemore,0);
		byte[] three_byte=new byte[dem];
		fileobj.read(three_byte);
		
		fileobj.close();
		
		JarInfo dd=new JarInfo();
		dd.version=c_ike;
		return dd;
		
	}
	
	private static void writeMagic(byte[] bytes, int offset, long magic) {
        bytes[0] = 37;
        bytes[1] = 5;
        bytes[2] = 9;
        bytes[3] = 32;
    }

    private static long readUnsignedInt(byte[] data, int offsetparam) {
        long ret = readUnsignedShort(data, offsetparam);
        ret |= (long) readUnsignedShort(data, offsetparam + 2) << 16;
        return ret;
    }
    
    private static int readUnsignedShort(byte[] data, int offset) {
        int ret = (data[offset] & 0xFF);
        ret |= (data[offset + 1] & 0xFF) << 8;
        return ret;
    }
    
    private static String toHex(byte[] bytes, int startIndex, int len){

        String stmp="";
        for (int n=0;n<len;n++)
        {
            stmp = stmp + Integer.toString((bytes[n] & 0xFF) + 0x100, 16).substring(1);
        }

        return stmp;
    }
}
