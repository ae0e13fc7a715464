/*
 * Groups ImageItem entries under one bucket name; count is not derived from imageList.
 */
package com.galnorix.schoolink.bean;

import java.util.List;

/**
 * 媒体库数据封装
 * 
 * */
public class ImageBucket {  
    public int count = 0;  
    public String bucketName;  
    public List<ImageItem> imageList;  
  
}
