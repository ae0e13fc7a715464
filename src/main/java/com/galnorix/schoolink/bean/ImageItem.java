/*
 * Holds one image's ID, its thumbnail and full paths, and a selection flag that starts false.
 */
package com.galnorix.schoolink.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {  
	/**
	 * 媒体资源图片类封装
	 */
    public String imageId;  
    public String thumbnailPath;  
    public String imagePath;  
    public boolean isSelected = false;  
}
