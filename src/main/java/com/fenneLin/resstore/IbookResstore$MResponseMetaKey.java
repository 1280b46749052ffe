/*
 * JSON key names ParseResourceData reads: error object and resource array.
 */
package com.fenneLin.resstore;

interface IbookResstore$MResponseMetaKey{
	static final String KErrMsg = "message";
	static final String KResList = "appResList";
}
