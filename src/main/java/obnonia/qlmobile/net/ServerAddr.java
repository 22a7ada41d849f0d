/*
 * Holds one server entry; a new instance has name "UnKnown", time 0x10000000 and other fields zero
 * or null.
 */
package obnonia.qlmobile.net;

public class ServerAddr {
	public String name;
	public String address;
	public int port;
	public int permission;
	public int lastDate;
	public long time;

	public ServerAddr() {
		name = "UnKnown";
		time = 0x10000000;
	}
}
