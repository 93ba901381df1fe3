/*
 * Holds a message built from a Parse ParseObject, plus image bytes and a read flag supplied by the
 * caller. The constructor picks the publish date and formats it as a dd/MM/yyyy string through
 * treatDate. It defaults the file type to "text" and fetches a media URL only for videos.
 */
package com.renmeren.shoppings.models.mensagens;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Mensagem implements Serializable {
	private String objectId;
	private String title;
	private String content;
	private String date;
    private Date publishedDate;
	private boolean read;
	private String fileType;
	private byte[] image;
    private String mediaURI;
	
	
	
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDate(){
        return date;
	}

    public Date getPublishedDate(){
        return publishedDate;
    }
	
	public void setDate(String date){
		this.date=date;
	}

    public String getMediaURI() {
        return mediaURI;
    }

    public void setMediaURI(String mediaURI) {
        this.mediaURI = mediaURI;
    }
	
	public Mensagem(){
	}

    /**
     * Calendar.MONTH counts from 0, hence the +1. Day and month are zero-padded to two digits and
     * the year is not, so day 5 of month index 2 gives "05/03/" followed by the year. The fields
     * come from the device's default time zone.
     */
    private String treatDate(Date dateThis){
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateThis);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String dia = String.format("%02d", day) + "/";
        String mes = String.format("%02d", month) + "/";

        return dia+mes+year;
    }
	
	public Mensagem(ParseObject object, byte[] imageData, boolean readBool){		
		this.objectId = object.getObjectId();
		this.title = object.getString("title");
		this.content = object.getString("content");
		Date date = object.getDate("published");

        // Uses "published" when present and otherwise falls back to "createdAt"; when both are
        // null, date and publishedDate stay null.
        this.publishedDate = object.getDate("published");
        if(date==null) {
            date = object.getDate("createdAt");
            this.publishedDate = object.getDate("createdAt");
        }

        if(date!=null)
            this.date = treatDate(date);
        else
            this.date = null;


		this.image = imageData;
		fileType = object.getString("fileType");
        // Any fileType other than "video" leaves mediaURI as "", so only videos read the "media"
        // file.
        if(fileType==null) fileType = "text";
		this.mediaURI = "";
		if(fileType.equals("video")){
			this.mediaURI = object.getParseFile("media").getUrl().toString();
		}
		this.read = readBool;
	}
	

	
}
