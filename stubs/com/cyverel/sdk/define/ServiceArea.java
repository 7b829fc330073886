/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: the service
 * areas.
 */
package com.cyverel.sdk.define;

public enum ServiceArea {
	UnInitializedService, ChinaService, ArabService, USService, ArabShateService, XJP_Service, HUAWEI_Service
}
