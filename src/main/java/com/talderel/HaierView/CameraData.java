/*
 * Holds one camera's settings in public fields so a screen can pass it as a Serializable Intent
 * extra. The fixed serialVersionUID keeps the serialized form matching as the class is rebuilt.
 */
package com.talderel.HaierView;

import java.io.Serializable;

/**
 * One camera as the screens hand it on under "CameraData"; the fields follow the columns of
 * camList.
 */
public class CameraData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String camId;
	public String name;
	public String password;
	public int streamingType;
	public int updateIcon;
	public int save_admin;
	public String save_account;
	public String save_password;
	public String registerId;
	public int push_event;
	public int support_sdCard;
	public int support_speaker;
	public int speaker_volume;
	public int model_id;
	public String path;
}
