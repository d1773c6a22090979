/*
 * Plain holder for one node: its name, a list of `People` and a time limit kept as a string, all
 * set and read with no checks or copying.
 */
package solvimex.Ulit;

import java.util.List;

public class SubmitWorkListInfo {

	private String node_name;
	private List<People> peoplelist;
	private String timeLimit;

	public String getNode_name() {
		return node_name;
	}

	public void setNode_name(String node_name) {
		this.node_name = node_name;
	}

	public List<People> getPeoplelist() {
		return peoplelist;
	}

	public void setPeoplelist(List<People> peoplelist) {
		this.peoplelist = peoplelist;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

}
