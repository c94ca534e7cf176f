package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day (or part) of a strategy or conversation with its nodes.
 */
public class Trip implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String time;
	private String timeStr;
	// a new day has no nodes yet (the editors walk the nodes of a fresh Trip)
	private List<Node> nodes = new ArrayList<Node>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}
}
