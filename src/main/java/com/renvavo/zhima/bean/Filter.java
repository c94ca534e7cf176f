/*
 * Serializable holder for three string lists that has no accessors, so its private fields are
 * reachable only through serialization or reflection.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

public class Filter implements Serializable{

	private static final long serialVersionUID = -5033758439946461798L;
	private List<String> citys;
	private List<String> order; 
	private List<String> zones;
	
}
