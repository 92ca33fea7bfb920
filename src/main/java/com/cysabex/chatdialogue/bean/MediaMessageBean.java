/*
 * Describes a file attached to a media message: type code, title, description, url and thumbnail.
 * It is built from separate server fields, from a OneDrive picker result or from a database
 * cursor. isMediaFile checks that the core fields are all filled, and getTypeDrawable maps a type
 * code to its icon resource.
 */
package com.cysabex.chatdialogue.bean;

import android.database.Cursor;

import com.microsoft.onedrivesdk.picker.IPickerResult;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.standard.R;

import java.io.Serializable;

public class MediaMessageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Type codes are matched in getTypeDrawable with exact, case-sensitive equals.
     */
    public static final String MEDIA_TYPE_TEXT = "TEXT";
    
    public static final String MEDIA_TYPE_PDF = "PDF";
    
    public static final String MEDIA_TYPE_PPT = "PPT";
    
    public static final String MEDIA_TYPE_DOC = "DOC";
    
    public static final String MEDIA_TYPE_XLS = "XLS";
    
    public static final String MEDIA_TYPE_ZIP = "ZIP";
    
    public static final String MEDIA_TYPE_AUDIO = "AUDIO";
    
    public static final String MEDIA_TYPE_VEDIO = "VEDIO";
    
    public static final String MEDIA_TYPE_OTHERS = "OTHERS";

	private String mediaType;
	
	private String mediaTitle;
	
	private String mediaDescription;
	
	private String mediaUrl;
	
	private String mediaThumb;
	
	/**
	 * The url stays null here, so isMediaFile returns false until setMediaUrl is called.
	 */
	public MediaMessageBean(String type,String title,String description,String thumb){
		this.mediaType = type;
		this.mediaTitle = title;
		this.mediaDescription = description;
		this.mediaThumb = thumb;
	}
	
	public MediaMessageBean(String type,String title,String description){

	}
	
	/**
	 * The link is turned into text by concatenation, so a null link becomes the text "null". The
	 * description holds FileUtils.getFileSize applied to the picker's size.
	 */
	public MediaMessageBean(String type, IPickerResult mPickerResult) {
        this.mediaType = type;
        this.mediaUrl = "" + mPickerResult.getLink();
        this.mediaTitle = mPickerResult.getName();
        this.mediaDescription = FileUtils.getFileSize(mPickerResult.getSize());
    }

    /**
     * The cursor must hold the type, title, description, url and thumb columns.
     */
    public MediaMessageBean(Cursor cursor) {
		mediaType = cursor.getString(cursor.getColumnIndex("type"));
		mediaTitle = cursor.getString(cursor.getColumnIndex("title"));
		mediaDescription = cursor.getString(cursor.getColumnIndex("description"));
		mediaUrl = cursor.getString(cursor.getColumnIndex("url"));
		mediaThumb = cursor.getString(cursor.getColumnIndex("thumb"));
	}
	
	/**
	 * Requires url, type, title and description to pass the StringUtils.isEmpty check; the
	 * thumbnail is not required.
	 */
	public boolean isMediaFile() {
		return !StringUtils.isEmpty(mediaUrl) && !StringUtils.isEmpty(mediaType) && 
				!StringUtils.isEmpty(mediaTitle) && !StringUtils.isEmpty(mediaDescription);
	}
	
	/**
	 * Every branch sets res, so -1 is never returned. Unknown or null names, and codes in another
	 * case, get the generic icon: "PDF" gives media_pdf, but "pdf" gives media_others.
	 */
	public static int getTypeDrawable(String typeName) {
		int res = -1;
		if(MEDIA_TYPE_TEXT.equals(typeName)) {
			
		    res = R.drawable.media_txt;
		    
		}else if(MEDIA_TYPE_PDF.equals(typeName)) {
            
		    res = R.drawable.media_pdf;
            
        }else if(MEDIA_TYPE_PPT.equals(typeName)) {
            
            res = R.drawable.media_ppt;
            
        }else if(MEDIA_TYPE_DOC.equals(typeName)) {
            
            res = R.drawable.media_doc;
            
        }else if(MEDIA_TYPE_XLS.equals(typeName)) {
            
            res = R.drawable.media_xls;
            
        }else if(MEDIA_TYPE_ZIP.equals(typeName)) {
            
            res = R.drawable.media_zip;
            
        }else if(MEDIA_TYPE_AUDIO.equals(typeName)) {
            
            res = R.drawable.media_audio;
            
        }else if(MEDIA_TYPE_VEDIO.equals(typeName)) {
            
            res = R.drawable.media_vedio;
            
        }else {
		    res = R.drawable.media_others;
		}
		
		return res;
	}

	public String getMediaType() {
		return mediaType;
	}


	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}


	public String getMediaTitle() {
		return mediaTitle;
	}


	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}


	public String getMediaDescription() {
		return mediaDescription;
	}


	public void setMediaDescription(String mediaDescription) {
		this.mediaDescription = mediaDescription;
	}


	public String getMediaUrl() {
		return mediaUrl;
	}


	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}


	public String getMediaThumb() {
		return mediaThumb;
	}


	public void setMediaThumb(String mediaThumb) {
		this.mediaThumb = mediaThumb;
	}
}
