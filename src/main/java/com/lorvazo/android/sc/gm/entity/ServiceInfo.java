/*
 * Gateway server details read from a JSON node: host as a string and port as an integer, via
 * BaseEntity's readers. Both are read-only afterwards.
 */
package com.lorvazo.android.sc.gm.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 网关服务器信息：推送服务器的地址与端口。
 */
public class ServiceInfo extends BaseEntity {
	private String host;
	private int port;

	public ServiceInfo(JSONObject node) {
		super(node);
		host = getStringValue("host", node);
		port = getIntegerValue("port", node);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
