package solvimex.Ulit;

/**
 * One user chosen for a workflow node: display name and account.
 */
public class People {
	private String name;
	private String account;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
