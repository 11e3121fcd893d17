// Stand-in for Umeng's share SDK (no registry serves it).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
