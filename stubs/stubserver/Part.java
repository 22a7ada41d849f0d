package stubserver;

import java.io.IOException;

import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's servers: one part of BrokerServer. A part registers the
 * (MainType, ChildType) pairs it answers with BrokerServer.addPart and gets every such request.
 */
public interface Part {
	/** h: the request's head; d[0..n): its payload, already decrypted and expanded. */
	void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException;
}
