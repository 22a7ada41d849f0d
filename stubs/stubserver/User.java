/*
 * Builds a user from split fields; rights start at zero.
 */
package stubserver;

/** Stand-in for the broker's servers: a quote user of stubs/data/users.txt. */
public class User {
	public final String name;
	public final String password;
	/** 0 personal user, 1 account manager (login reply field 70) */
	public final int type;
	/** 4-digit broker code (login reply field 58) */
	public final int qsdm;
	/** paid rights, BrokerServer.RIGHT_* bits; only BrokerServer.grantRights sets them */
	public volatile int rights;

	public User(String[] f) {
		name = f[0];
		password = f[1];
		type = Integer.parseInt(f[2]);
		qsdm = Integer.parseInt(f[3]);
	}
}
