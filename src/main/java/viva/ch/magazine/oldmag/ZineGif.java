package viva.ch.magazine.oldmag;

/**
 * 表情（动画）
 *
 */
public class ZineGif {

	/*
	byte[ 8] gif_head	    标识该片段是gif文件 00 00-08-20 08 03 01 -77-00 01
	
	dword[4] gif_size_info	gif文件大小信息	FrameWidth
                                            FrameHeight
                                            ImageCount
                                            Bit.Len. 
    dword id	            Id 
    dword registcode_len	该片段数据长度 
    dword reserved	        激活码（CRC）长度默认 0 不需要激活 
    dword infolen	        Gif描述信息的大小 
    (
		EXIF 标识
		dword major_version 版本号主6 次2 
		dword start_pos	    数据起始指针（-8）
		word indx_pos	    索引位置
		string Title	    Gif 标题 infolen
		word reserved
		EXIF 标识 ：16 16-02-16
	)*  
    byte[] reg	            数据
	*/
}
