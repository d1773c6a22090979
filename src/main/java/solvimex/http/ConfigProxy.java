/*
 * HTTP proxy host and port that the download threads use on WAP networks.
 */
package solvimex.http;

public class ConfigProxy {
	public String IP = null;

	public int port = 80;

}
