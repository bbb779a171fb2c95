/*
 * Serializable wrapper that lets a string map travel as one Intent extra.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 页面间传递的参数(Intent的"data")
 */
public class Data implements Serializable {
	public HashMap<String, String> data = new HashMap<String, String>();
}
