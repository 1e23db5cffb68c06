/*
 * A mutable holder for one camera. Callers set the name, DID, status, thumbnail and video count,
 * while user and password have getters only and so stay null here. status starts at 0, which
 * VideoActivityAdapter shows as not online.
 */
package object.p2pipcam.bean;

import android.graphics.Bitmap;

/**
 * A stored camera with its connection status, thumbnail and count of recorded videos.
 */
public class CameraParamsBean {
	private String name;
	private String did;
	private String user;
	private String pwd;
	private int status;
	private Bitmap bmp;
	private int sum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}
}
