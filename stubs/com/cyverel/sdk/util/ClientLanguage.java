/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: the client
 * languages.
 */
package com.cyverel.sdk.util;

public enum ClientLanguage {
	zhCN_Language, ar_Language, tr_Language, fr_Language, zhCHT_Language
}
