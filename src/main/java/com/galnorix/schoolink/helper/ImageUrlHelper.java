package com.galnorix.schoolink.helper;

/**
 * The extension check is case-insensitive and matches the extension anywhere in the url, not only
 * at the end.
 */
public class ImageUrlHelper {
	public static String imageUrlBig(String url){
		String urls=url.toLowerCase();
		if (urls.indexOf(".jpeg") != -1||urls.indexOf(".jpg") != -1 ||urls.indexOf(".gif") != -1||urls.indexOf(".png") != -1||urls.indexOf(".bmp") != -1){
			
			// "a.png" becomes "a.png@.jpg"; a url with no known extension gets ".jpg" appended
			// instead.
			return url+"@.jpg";
		}else{
			return url+".jpg";
		}
	}
	
	public static String imageUrlBigSmall(String url){
		String urls=url.toLowerCase();
		if (urls.indexOf(".jpeg") != -1||urls.indexOf(".jpg") != -1 ||urls.indexOf(".gif") != -1||urls.indexOf(".png") != -1||urls.indexOf(".bmp") != -1){
			
			return url+"@200h_200w.jpg";
		}else{
			return url+".jpg@200h_200w.jpg";
		}
	}
	
	public static String imageUrlSmall(String url){
		String urls=url.toLowerCase();
		if (urls.indexOf(".jpeg") != -1||urls.indexOf(".jpg") != -1 ||urls.indexOf(".gif") != -1||urls.indexOf(".png") != -1||urls.indexOf(".bmp") != -1){
			
			return url+"@96h_96w.jpg";		
		}else{
			return url+".jpg@96h_96w.jpg";		
		}
	}
}
