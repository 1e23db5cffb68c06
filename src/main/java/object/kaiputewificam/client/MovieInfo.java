/*
 * A plain holder filled through setters; name, path and date stay null and size stays 0 until set.
 * Size has a setter but no getter, so only name, path and date can be read back.
 */
package object.kaiputewificam.client;

import java.util.Date;

/**
 * One recording file: display name, path, date and size.
 */
public class MovieInfo {
	private String displayName;
	private String path;
	private Date date;
	private long size;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
