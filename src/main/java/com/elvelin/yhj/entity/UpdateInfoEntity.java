/*
 * Serializable record of the version, versionUrl, size and description, all kept as text.
 */
package com.elvelin.yhj.entity;

import java.io.Serializable;

public class UpdateInfoEntity implements Serializable {

	public String version;
	public String versionUrl;
	public String versionSize;
	public String description;
	public String currentVersion;

}
