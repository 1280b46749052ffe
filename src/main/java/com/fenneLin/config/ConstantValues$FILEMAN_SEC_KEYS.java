package com.fenneLin.config;

/**
 *  文件管理配置键值: name() is the key in the filemanSec section of ibookconfig.json
 */
public enum ConstantValues$FILEMAN_SEC_KEYS {
	filemanSec,						// 文件管理配置所在节
	fm_lastdir,
	fm_userinitdir,
	fm_filefolderordertype,
	fm_sorttype,
	fm_sortascend,
	fm_toolbarvisible,
	fm_hidefilesvisible,
	fm_lockstart,
	fm_backaction3,
	fm_sysbackuptype,
	fm_shakefunctype,
	fm_shakefuncsens
}
