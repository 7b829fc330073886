/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: the client
 * language and service area that the game sets when it starts the SDK.
 */
package com.cyverel.sdk.platformInterface;

import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.util.ClientLanguage;

public class CyveRelSDK {
	private static final CyveRelSDK instance = new CyveRelSDK();
	private ClientLanguage clientLanguage;
	private ServiceArea serviceArea = ServiceArea.UnInitializedService;

	public static CyveRelSDK getInstance() {
		return instance;
	}

	public ClientLanguage getClientLanguage() {
		return clientLanguage;
	}

	public void setClientLanguage(ClientLanguage clientLanguage) {
		this.clientLanguage = clientLanguage;
	}

	public ServiceArea getServiceArea() {
		return serviceArea;
	}

	public void setServiceArea(ServiceArea serviceArea) {
		this.serviceArea = serviceArea;
	}
}
