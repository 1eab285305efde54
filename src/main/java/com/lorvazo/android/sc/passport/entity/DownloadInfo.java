/*
 * Client version record parsed from a JSON node. version and download_url are read once in the
 * constructor and returned as stored, and the field keeps the JSON key's name.
 */
package com.lorvazo.android.sc.passport.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 客户端版本信息：最新版本号与下载地址。
 */
public class DownloadInfo extends BaseEntity {
	private String version;
	private String download_url;

	public DownloadInfo(JSONObject node) {
		super(node);
		version = getStringValue("version", node);
		download_url = getStringValue("download_url", node);
	}

	public String getVersion() {
		return version;
	}

	public String getDownload_url() {
		return download_url;
	}
}
