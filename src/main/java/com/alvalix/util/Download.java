package com.alvalix.util;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches one URL as four HTTP Range requests written into one shared RandomAccessFile.
 * downloadstart blocks until all four threads finish.
 */
public class Download {
	//下载线程数 
	private static final int THREAD_COUNT =4;
	//计数信号量 
	private CountDownLatch latch =new CountDownLatch(THREAD_COUNT);
	//下载路径 
	public String SaveFile;
	//下载地址 
	private String address;
	//下载文件的大小 
	private long fileLength;
	
	//下载的文件已完成的长度 
	private long completeLength =0;
	//失败的分段请求的异常 
	private Exception error;
	/**
	 * 基于一个URL下载 
	 * @param address
	 * @param SaveFile
	 */
	public Download(String address,String SaveFile){
		this.address =address;
		this.SaveFile =SaveFile;
	}
	
	public void downloadstart() throws Exception {
        //URL地址 
        URL url = new URL(address);
        //连接 
        URLConnection cn =url.openConnection();
        //连接getContentLength()方法返回要下载的文件的大小 
        fileLength =cn.getContentLength();
        //计算每条线程要下载的大小 
        long packageLength =fileLength /THREAD_COUNT;
        //期望的剩下的包大小 
        long leftLength = fileLength % THREAD_COUNT;
        //随机访问文件 
        RandomAccessFile file = new RandomAccessFile(SaveFile, "rw");
        
        System.out.println(fileLength);
       
       
        long pos =0;
        long end =0;
        for(int i=0; i<THREAD_COUNT; i++){
            end =pos +packageLength;
              
            // The thread receives end before the leftover increment; the increment only moves the
            // next start.
            new DownloadThread(url, file, pos, end).start();
            if (leftLength>0) {
            	end++;
            	leftLength--;
			}
            pos =end;
           
          
        }
        // Waits until every thread has counted down, including threads that failed; then throws
        // the error of a failed one, so an incomplete file is not taken as done.
        latch.await();
        file.close();
        if (error != null) {
        	throw error;
        }
		}
    
        
    
	 
	class DownloadThread extends Thread{
		private URL url;
		private RandomAccessFile file;
		private long from;
		private long end;
		DownloadThread(URL url,RandomAccessFile file, long from, long end){
			this.url =url;
			this.file =file;
			this.from = from;
			this.end =end;
		}
		
		public void run(){
			HttpURLConnection cn =null;
			try {
	            long pos =this.from;
	            byte[] buf = new byte[8*1024];
	            cn =(HttpURLConnection)url.openConnection();
	            //设置分段请求类型 
	            cn.setRequestProperty("Range", "bytes="+this.from+"-"+this.end);
	            //读取字节流 
	            BufferedInputStream bis = new BufferedInputStream(cn.getInputStream());
	            int len =0;
	            while((len=bis.read(buf))>0){
	                // Seek and write stay under one lock so another thread cannot move the shared
	                // file pointer between them; the shared count is added to under it too.
	                synchronized(file){
	                    file.seek(pos);
	                    file.write(buf,0,len);
	                    completeLength+=len;
	                }
	                //移动ponit 
	                pos+=len;
	                // Example: 512 of 2048 bytes prints 25%.
	                System.out.println(completeLength *100/fileLength+"%");
	               
	                }
	            
	            bis.close();
	            cn.disconnect();
	             
	        } catch (Exception e) {
	            e.printStackTrace();
	            error =e;
	            if (cn != null) {
	            	cn.disconnect();
	            }
	        }
			// Placed outside the try so the latch is released even after an exception.
			latch.countDown();
		}
	    
	}
}
