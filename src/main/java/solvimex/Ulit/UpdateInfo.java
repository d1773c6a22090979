package solvimex.Ulit;

import java.io.Serializable;

/**
 * Version name, description text and download url of the newest client, from the server's
 * update reply.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version_name;
	private String description;
	private String url;

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
