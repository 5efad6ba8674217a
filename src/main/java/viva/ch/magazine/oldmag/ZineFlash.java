package viva.ch.magazine.oldmag;

/**
 * 动画
 *
 */
public class ZineFlash {

	/*
	byte[ 8] flash_head	动画头信息 00 00-07-04 08 01 02-76-00 00
	
	dword zip_len	    动画小包大小
	dword exe_len	    动画执行文件大小
	byte[ 8] ver_len	动画版本长度 
	string v_start	    动画版本起点  ver_len-1
	byte[];	动画版本 zip_len+ver_len 
	dword time_id	    动画更新时间 
	dword zip_time	    动画小包更新时间 68-8c-76-35
	*/
}
